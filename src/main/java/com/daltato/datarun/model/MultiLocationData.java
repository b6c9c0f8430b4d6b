/*
 * Holds an id, a name and a list of location config id strings, and moves them to and from a
 * Thrift protocol stream. A field counts as set exactly when it is non-null, and the has methods,
 * isSet, equals, compareTo, write and toString all rest on that rule. read and write match fields
 * by the numeric ids 1 to 3 that Field also lists, and Field drives the generic setFieldValue and
 * getFieldValue access and the metadata registered when the class loads. Instances are built with
 * the chaining setters, or copied with the copy constructor or deepCopy.
 */
package com.daltato.datarun.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Ordering from compareTo goes field by field in id order: an unset field sorts before a set one,
 * and only when both are set are the values compared.
 */
public class MultiLocationData implements Serializable, Cloneable, TBase<MultiLocationData, MultiLocationData.Field> {
    /**
     * Name handed to writeStructBegin when the struct is written.
     */
    private static final TStruct STRUCT_DESC = new TStruct("MultiLocationData");

    /**
     * Each descriptor pairs the wire name, wire type and numeric id; the id must agree with the
     * Field constant and with the case labels in read, or written data comes back into the wrong
     * field or is skipped.
     */
    private static final TField ID_FIELD_DESC = new TField("id", TType.STRING, (short)1);
    private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short)2);
    private static final TField LOCATION_CONFIG_IDS_FIELD_DESC = new TField("locationConfigIds", TType.LIST, (short)3);

    /**
     * Public and writable without the setters; null here is what marks the field unset.
     */
    public String id;
    public String name;
    /**
     * Element order is kept on write and read, and it matters to equals and compareTo.
     */
    public List<String> locationConfigIds;

    /**
     * The set of fields this struct contains.
     */
    public enum Field implements TFieldIdEnum {
        ID((short)1, "id"),
        NAME((short)2, "name"),
        LOCATION_CONFIG_IDS((short)3, "locationConfigIds");

        /**
         * Indexes each constant by its wire name; the static block below fills it once, when the
         * enum loads.
         */
        private static final Map<String, Field> byName = new HashMap<String, Field>();

        static {
            for (Field field : EnumSet.allOf(Field.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        /**
         * Finds the Field constant that matches fieldId, or null if it is not found.
         */
        public static Field findByThriftId(int fieldId) {
            // Any id other than 1, 2 or 3 yields null, and fieldForId passes that null on
            // unchanged, so callers must check for it.
            switch(fieldId) {
                case 1: // ID
                    return ID;
                case 2: // NAME
                    return NAME;
                case 3: // LOCATION_CONFIG_IDS
                    return LOCATION_CONFIG_IDS;
                default:
                    return null;
            }
        }

        private final short thriftId;
        private final String fieldName;

        Field(short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return thriftId;
        }

        public String getFieldName() {
            return fieldName;
        }
    }

    public static final Map<Field, FieldMetaData> metaDataMap;

    static {
        // EnumMap keeps the entries in Field declaration order; the result is wrapped unmodifiable
        // and registered under this class, so the metadata stays fixed after class load.
        Map<Field, FieldMetaData> tmpMap = new EnumMap<Field, FieldMetaData>(Field.class);
        tmpMap.put(Field.ID, new FieldMetaData("id", TFieldRequirementType.DEFAULT,
                new FieldValueMetaData(TType.STRING)));
        tmpMap.put(Field.NAME, new FieldMetaData("name", TFieldRequirementType.DEFAULT,
                new FieldValueMetaData(TType.STRING)));
        tmpMap.put(Field.LOCATION_CONFIG_IDS, new FieldMetaData("locationConfigIds", TFieldRequirementType.DEFAULT,
                new ListMetaData(TType.LIST, 
                    new FieldValueMetaData(TType.STRING))));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(MultiLocationData.class, metaDataMap);
    }

    public MultiLocationData() {
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public MultiLocationData(MultiLocationData other) {
        // Strings are shared, since they cannot change, but the list is rebuilt so adds or removes
        // on either copy leave the other alone; fields unset in other stay null here.
        if (other.hasId()) {
            this.id = other.id;
        }
        if (other.hasName()) {
            this.name = other.name;
        }
        if (other.hasLocationConfigIds()) {
            List<String> __this__locationConfigIds = new ArrayList<String>();
            for (String other_element : other.locationConfigIds) {
                __this__locationConfigIds.add(other_element);
            }
            this.locationConfigIds = __this__locationConfigIds;
        }
    }

    public MultiLocationData deepCopy() {
        return new MultiLocationData(this);
    }

    @Override
    public void clear() {
        // Afterwards every has method returns false and write emits an empty struct.
        this.id = null;
        this.name = null;
        this.locationConfigIds = null;
    }

    public String getId() {
        return this.id;
    }

    public MultiLocationData setId(String id) {
        this.id = id;
        return this;
    }

    public void clearId() {
        this.id = null;
    }

    /** Returns true if field id is set (has been assigned a value) and false otherwise */
    public boolean hasId() {
        return this.id != null;
    }

    public String getName() {
        return this.name;
    }

    public MultiLocationData setName(String name) {
        this.name = name;
        return this;
    }

    public void clearName() {
        this.name = null;
    }

    /** Returns true if field name is set (has been assigned a value) and false otherwise */
    public boolean hasName() {
        return this.name != null;
    }

    public int locationConfigIdsSize() {
        // Gives 0 both for an unset list and for an empty one, so it cannot tell the two apart;
        // use hasLocationConfigIds for that.
        return (this.locationConfigIds == null) ? 0 : this.locationConfigIds.size();
    }

    public List<String> getLocationConfigIds() {
        return this.locationConfigIds;
    }

    public MultiLocationData setLocationConfigIds(List<String> locationConfigIds) {
        // Keeps the caller's list itself rather than a copy, so later changes the caller makes
        // show through here; passing null unsets the field.
        this.locationConfigIds = locationConfigIds;
        return this;
    }

    public void clearLocationConfigIds() {
        this.locationConfigIds = null;
    }

    /** Returns true if field locationConfigIds is set (has been assigned a value) and false otherwise */
    public boolean hasLocationConfigIds() {
        return this.locationConfigIds != null;
    }

    public void setFieldValue(Field field, Object value) {
        // A null field makes the enum switch throw NullPointerException; a null value clears the
        // field rather than storing null through the setter.
        switch (field) {
        case ID:
            if (value == null) {
                clearId();
            } else {
                setId((String)value);
            }
            break;

        case NAME:
            if (value == null) {
                clearName();
            } else {
                setName((String)value);
            }
            break;

        case LOCATION_CONFIG_IDS:
            if (value == null) {
                clearLocationConfigIds();
            } else {
                // The cast is unchecked, so a list holding non-String elements is accepted here
                // and fails only when an element is later used as a String, for example in write.
                setLocationConfigIds((List<String>)value);
            }
            break;

        }
    }

    public Object getFieldValue(Field field) {
        switch (field) {
        case ID:
            return getId();

        case NAME:
            return getName();

        case LOCATION_CONFIG_IDS:
            return getLocationConfigIds();

        }
        // Reached only if Field gains a constant this switch does not handle.
        throw new IllegalStateException();
    }

    /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
    public boolean isSet(Field field) {
        // Unlike setFieldValue and getFieldValue, a null field is rejected with an explicit
        // IllegalArgumentException.
        if (field == null) {
            throw new IllegalArgumentException();
        }

        switch (field) {
        case ID:
            return hasId();
        case NAME:
            return hasName();
        case LOCATION_CONFIG_IDS:
            return hasLocationConfigIds();
        }
        throw new IllegalStateException();
    }

    @Override
    public boolean equals(Object that) {
        // The instanceof test also rejects null; the explicit null check adds nothing but clarity.
        if (that == null || !(that instanceof MultiLocationData)) {
            return false;
        }
        return isEqualTo((MultiLocationData) that);
    }

    /**  Returns true if this struct is equal to that struct */
    public boolean isEqualTo(MultiLocationData that) {
        if (that == null) {
            return false;
        }

        // Two unset fields count as equal; set against unset is unequal; only when both are set
        // are the values compared.
        boolean this_present_id = hasId();
        boolean that_present_id = that.hasId();
        if (this_present_id || that_present_id) {
            if (!(this_present_id && that_present_id)) {
                return false;
            }
            if (!this.id.equals(that.id)) {
                return false;
            }
        }

        boolean this_present_name = hasName();
        boolean that_present_name = that.hasName();
        if (this_present_name || that_present_name) {
            if (!(this_present_name && that_present_name)) {
                return false;
            }
            if (!this.name.equals(that.name)) {
                return false;
            }
        }

        boolean this_present_locationConfigIds = hasLocationConfigIds();
        boolean that_present_locationConfigIds = that.hasLocationConfigIds();
        if (this_present_locationConfigIds || that_present_locationConfigIds) {
            if (!(this_present_locationConfigIds && that_present_locationConfigIds)) {
                return false;
            }
            // List equality depends on order, so ["a","b"] and ["b","a"] make two instances
            // unequal.
            if (!this.locationConfigIds.equals(that.locationConfigIds)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Every instance gets the same code, which keeps hashCode consistent with equals whatever
        // the field values.
        return 0;
    }

    public int compareTo(MultiLocationData other) {
        // Objects of differing classes, such as a subclass, are ordered by class name before any
        // field is looked at.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        int lastComparison = 0;
        MultiLocationData typedOther = (MultiLocationData)other;

        // Boolean false sorts before true, so when this has an id and other does not,
        // true.compareTo(false) is 1 and this sorts after other.
        lastComparison = Boolean.valueOf(hasId()).compareTo(typedOther.hasId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (hasId()) {
            lastComparison = TBaseHelper.compareTo(this.id, typedOther.id);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(hasName()).compareTo(typedOther.hasName());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (hasName()) {
            lastComparison = TBaseHelper.compareTo(this.name, typedOther.name);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(hasLocationConfigIds()).compareTo(typedOther.hasLocationConfigIds());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (hasLocationConfigIds()) {
            lastComparison = TBaseHelper.compareTo(this.locationConfigIds, typedOther.locationConfigIds);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    public Field fieldForId(int fieldId) {
        return Field.findByThriftId(fieldId);
    }

    public void read(TProtocol iprot) throws TException {
        TField field;
        // Fields are read in whatever order the stream holds them, until the STOP marker; fields
        // absent from the stream keep the values this instance already had.
        iprot.readStructBegin();
        while (true) {
            field = iprot.readFieldBegin();
            if (field.type == TType.STOP) { 
                break;
            }
            switch (field.id) {
                case 1: // ID
                    // A field whose wire type does not match the expected one is skipped whole
                    // rather than read, so the stream stays aligned for the next field.
                    if (field.type == TType.STRING) {
                        this.id = iprot.readString();
                    } else { 
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2: // NAME
                    if (field.type == TType.STRING) {
                        this.name = iprot.readString();
                    } else { 
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3: // LOCATION_CONFIG_IDS
                    if (field.type == TType.LIST) {
                        {
                            TList _list0 = iprot.readListBegin();
                            // Presized from the list header, so the loop adds exactly that many
                            // strings without resizing.
                            this.locationConfigIds = new ArrayList<String>(_list0.size);
                            for (int _i1 = 0; _i1 < _list0.size; ++_i1) {
                                String _elem2;
                                _elem2 = iprot.readString();
                                this.locationConfigIds.add(_elem2);
                            }
                            iprot.readListEnd();
                        }
                    } else { 
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Ids this class does not know, for example from newer data, are skipped so
                    // the remaining fields still parse.
                    TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();

        validate();
    }

    public void write(TProtocol oprot) throws TException {
        validate();

        oprot.writeStructBegin(STRUCT_DESC);
        // Only set fields are written; an unset field simply does not appear, which read then
        // leaves untouched.
        if (this.id != null) {
            oprot.writeFieldBegin(ID_FIELD_DESC);
            oprot.writeString(this.id);
            oprot.writeFieldEnd();
        }
        if (this.name != null) {
            oprot.writeFieldBegin(NAME_FIELD_DESC);
            oprot.writeString(this.name);
            oprot.writeFieldEnd();
        }
        if (this.locationConfigIds != null) {
            oprot.writeFieldBegin(LOCATION_CONFIG_IDS_FIELD_DESC);
            {
                // The header carries element type and count ahead of the elements, which read
                // relies on to size its loop.
                oprot.writeListBegin(new TList(TType.STRING, this.locationConfigIds.size()));
                for (String _iter3 : this.locationConfigIds) {
                    oprot.writeString(_iter3);
                }
                oprot.writeListEnd();
            }
            oprot.writeFieldEnd();
        }
        // The stop marker ends the field loop in read; without it a reader would run on into the
        // next data.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        // For id "x", name unset and list [a, b] this builds "MultiLocationData(id:x, name:null,
        // locationConfigIds:[a, b])".
        StringBuilder sb = new StringBuilder("MultiLocationData(");

        sb.append("id:");
        if (this.id == null) {
            sb.append("null");
        } else {
            sb.append(this.id);
        }
        boolean first = false;
        if (!first) sb.append(", ");
        sb.append("name:");
        if (this.name == null) {
            sb.append("null");
        } else {
            sb.append(this.name);
        }
        first = false;
        if (!first) sb.append(", ");
        sb.append("locationConfigIds:");
        if (this.locationConfigIds == null) {
            sb.append("null");
        } else {
            sb.append(this.locationConfigIds);
        }
        sb.append(")");
        return sb.toString();
    }

    public void validate() throws TException {
    }

}
