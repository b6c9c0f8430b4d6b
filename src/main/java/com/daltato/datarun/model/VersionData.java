/*
 * Holds two maps from string keys to long values, one under version and one under size, and moves
 * them to and from a Thrift protocol stream. A map counts as set exactly when it is non-null, and
 * the has methods, isSet, equals, compareTo, write and toString all rest on that rule. read and
 * write match the maps by ids 1 and 2, which Field also lists, and Field drives the generic
 * setFieldValue and getFieldValue access and the metadata registered when the class loads.
 * Instances are built with the chaining setters, or copied with the copy constructor or deepCopy.
 */
package com.daltato.datarun.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.MapMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Ordering from compareTo checks versionMap first and sizeMap second: an unset map sorts before a
 * set one, and values are compared only when both are set.
 */
public class VersionData implements Serializable, Cloneable, TBase<VersionData, VersionData.Field> {
    /**
     * Name handed to writeStructBegin when the struct is written.
     */
    private static final TStruct STRUCT_DESC = new TStruct("VersionData");

    /**
     * Each descriptor pairs the wire name, MAP type and numeric id; the ids must agree with Field
     * and with the case labels in read.
     */
    private static final TField VERSION_MAP_FIELD_DESC = new TField("versionMap", TType.MAP, (short)1);
    private static final TField SIZE_MAP_FIELD_DESC = new TField("sizeMap", TType.MAP, (short)2);

    /**
     * Public and writable without the setters; null marks the map unset, while an empty map counts
     * as set.
     */
    public Map<String, Long> versionMap;
    public Map<String, Long> sizeMap;

    /**
     * The set of fields this struct contains.
     */
    public enum Field implements TFieldIdEnum {
        VERSION_MAP((short)1, "versionMap"),
        SIZE_MAP((short)2, "sizeMap");

        /**
         * Indexes each constant by its wire name, filled once in the static block when the enum
         * loads.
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
            // Any id other than 1 or 2 yields null, which fieldForId returns unchanged.
            switch(fieldId) {
                case 1: // VERSION_MAP
                    return VERSION_MAP;
                case 2: // SIZE_MAP
                    return SIZE_MAP;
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
        // Both entries record string keys and i64 values; the map is made unmodifiable and
        // registered under this class at class load.
        Map<Field, FieldMetaData> tmpMap = new EnumMap<Field, FieldMetaData>(Field.class);
        tmpMap.put(Field.VERSION_MAP, new FieldMetaData("versionMap", TFieldRequirementType.DEFAULT,
                new MapMetaData(TType.MAP, 
                    new FieldValueMetaData(TType.STRING), 
                    new FieldValueMetaData(TType.I64))));
        tmpMap.put(Field.SIZE_MAP, new FieldMetaData("sizeMap", TFieldRequirementType.DEFAULT,
                new MapMetaData(TType.MAP, 
                    new FieldValueMetaData(TType.STRING), 
                    new FieldValueMetaData(TType.I64))));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(VersionData.class, metaDataMap);
    }

    public VersionData() {
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public VersionData(VersionData other) {
        // Each set map is rebuilt as a fresh HashMap, so puts or removes on either copy leave the
        // other alone; keys and Long values are shared, as neither can change.
        if (other.hasVersionMap()) {
            Map<String, Long> __this__versionMap = new HashMap<String, Long>();
            for (Map.Entry<String, Long> other_element : other.versionMap.entrySet()) {

                String other_element_key = other_element.getKey();
                Long other_element_value = other_element.getValue();

                String __this__versionMap_copy_key = other_element_key;

                Long __this__versionMap_copy_value = other_element_value;

                __this__versionMap.put(__this__versionMap_copy_key, __this__versionMap_copy_value);
            }
            this.versionMap = __this__versionMap;
        }
        if (other.hasSizeMap()) {
            Map<String, Long> __this__sizeMap = new HashMap<String, Long>();
            for (Map.Entry<String, Long> other_element : other.sizeMap.entrySet()) {

                String other_element_key = other_element.getKey();
                Long other_element_value = other_element.getValue();

                String __this__sizeMap_copy_key = other_element_key;

                Long __this__sizeMap_copy_value = other_element_value;

                __this__sizeMap.put(__this__sizeMap_copy_key, __this__sizeMap_copy_value);
            }
            this.sizeMap = __this__sizeMap;
        }
    }

    public VersionData deepCopy() {
        return new VersionData(this);
    }

    @Override
    public void clear() {
        // Afterwards both has methods return false and write emits an empty struct.
        this.versionMap = null;
        this.sizeMap = null;
    }

    public Map<String, Long> getVersionMap() {
        return this.versionMap;
    }

    public VersionData setVersionMap(Map<String, Long> versionMap) {
        // Keeps the caller's map itself rather than a copy, so later changes the caller makes show
        // through here.
        this.versionMap = versionMap;
        return this;
    }

    public void clearVersionMap() {
        this.versionMap = null;
    }

    /** Returns true if field versionMap is set (has been assigned a value) and false otherwise */
    public boolean hasVersionMap() {
        return this.versionMap != null;
    }

    public Map<String, Long> getSizeMap() {
        return this.sizeMap;
    }

    public VersionData setSizeMap(Map<String, Long> sizeMap) {
        this.sizeMap = sizeMap;
        return this;
    }

    public void clearSizeMap() {
        this.sizeMap = null;
    }

    /** Returns true if field sizeMap is set (has been assigned a value) and false otherwise */
    public boolean hasSizeMap() {
        return this.sizeMap != null;
    }

    public void setFieldValue(Field field, Object value) {
        // A null field makes the enum switch throw NullPointerException; a null value clears the
        // map.
        switch (field) {
        case VERSION_MAP:
            if (value == null) {
                clearVersionMap();
            } else {
                // The cast is unchecked, so key and value types are not checked here; a wrong
                // value type fails later, for instance when write unboxes it.
                setVersionMap((Map<String, Long>)value);
            }
            break;

        case SIZE_MAP:
            if (value == null) {
                clearSizeMap();
            } else {
                setSizeMap((Map<String, Long>)value);
            }
            break;

        }
    }

    public Object getFieldValue(Field field) {
        switch (field) {
        case VERSION_MAP:
            return getVersionMap();

        case SIZE_MAP:
            return getSizeMap();

        }
        // Reached only if Field gains a constant this switch does not handle.
        throw new IllegalStateException();
    }

    /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
    public boolean isSet(Field field) {
        // A null field is rejected explicitly here, unlike in the get and set methods.
        if (field == null) {
            throw new IllegalArgumentException();
        }

        switch (field) {
        case VERSION_MAP:
            return hasVersionMap();
        case SIZE_MAP:
            return hasSizeMap();
        }
        throw new IllegalStateException();
    }

    @Override
    public boolean equals(Object that) {
        if (that == null || !(that instanceof VersionData)) {
            return false;
        }
        return isEqualTo((VersionData) that);
    }

    /**  Returns true if this struct is equal to that struct */
    public boolean isEqualTo(VersionData that) {
        if (that == null) {
            return false;
        }

        // Two unset maps count as equal; set against unset is unequal; when both are set,
        // Map.equals compares entries regardless of iteration order.
        boolean this_present_versionMap = hasVersionMap();
        boolean that_present_versionMap = that.hasVersionMap();
        if (this_present_versionMap || that_present_versionMap) {
            if (!(this_present_versionMap && that_present_versionMap)) {
                return false;
            }
            if (!this.versionMap.equals(that.versionMap)) {
                return false;
            }
        }

        boolean this_present_sizeMap = hasSizeMap();
        boolean that_present_sizeMap = that.hasSizeMap();
        if (this_present_sizeMap || that_present_sizeMap) {
            if (!(this_present_sizeMap && that_present_sizeMap)) {
                return false;
            }
            if (!this.sizeMap.equals(that.sizeMap)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Every instance gets the same code, which keeps hashCode consistent with equals for any
        // contents.
        return 0;
    }

    public int compareTo(VersionData other) {
        // Objects of differing classes are ordered by class name before any field is looked at.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        int lastComparison = 0;
        VersionData typedOther = (VersionData)other;

        // Boolean false sorts before true, so an instance lacking versionMap sorts before one that
        // has it, whatever sizeMap holds.
        lastComparison = Boolean.valueOf(hasVersionMap()).compareTo(typedOther.hasVersionMap());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (hasVersionMap()) {
            lastComparison = TBaseHelper.compareTo(this.versionMap, typedOther.versionMap);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(hasSizeMap()).compareTo(typedOther.hasSizeMap());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (hasSizeMap()) {
            lastComparison = TBaseHelper.compareTo(this.sizeMap, typedOther.sizeMap);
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
        // Maps are read in stream order until the STOP marker; a map absent from the stream keeps
        // whatever value this instance already had.
        iprot.readStructBegin();
        while (true) {
            field = iprot.readFieldBegin();
            if (field.type == TType.STOP) { 
                break;
            }
            switch (field.id) {
                case 1: // VERSION_MAP
                    // A wire type other than MAP is skipped whole so the next field still lines
                    // up.
                    if (field.type == TType.MAP) {
                        {
                            TMap _map6 = iprot.readMapBegin();
                            // With twice the entry count as initial capacity, the default 0.75
                            // load factor is not exceeded while filling: 6 entries ask for 12,
                            // HashMap rounds to 16, and its threshold of 12 stays above 6.
                            this.versionMap = new HashMap<String, Long>(2*_map6.size);
                            for (int _i7 = 0; _i7 < _map6.size; ++_i7) {
                                String _key8;
                                long _val9;
                                _key8 = iprot.readString();
                                // The value is read as a primitive long and boxed on put, so
                                // stored values are never null after read.
                                _val9 = iprot.readI64();
                                // A key repeated in the stream keeps only its last value.
                                this.versionMap.put(_key8, _val9);
                            }
                            iprot.readMapEnd();
                        }
                    } else { 
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2: // SIZE_MAP
                    if (field.type == TType.MAP) {
                        {
                            TMap _map10 = iprot.readMapBegin();
                            this.sizeMap = new HashMap<String, Long>(2*_map10.size);
                            for (int _i11 = 0; _i11 < _map10.size; ++_i11) {
                                String _key12;
                                long _val13;
                                _key12 = iprot.readString();
                                _val13 = iprot.readI64();
                                this.sizeMap.put(_key12, _val13);
                            }
                            iprot.readMapEnd();
                        }
                    } else { 
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Unknown ids are skipped so the remaining fields still parse.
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
        if (this.versionMap != null) {
            oprot.writeFieldBegin(VERSION_MAP_FIELD_DESC);
            {
                // The header carries key type, value type and count ahead of the entries, which
                // read uses to size its loop.
                oprot.writeMapBegin(new TMap(TType.STRING, TType.I64, this.versionMap.size()));
                for (Map.Entry<String, Long> _iter14 : this.versionMap.entrySet()) {
                    oprot.writeString(_iter14.getKey());
                    // getValue is unboxed here, so a null value put in through a setter throws
                    // NullPointerException partway through the write.
                    oprot.writeI64(_iter14.getValue());
                }
                oprot.writeMapEnd();
            }
            oprot.writeFieldEnd();
        }
        if (this.sizeMap != null) {
            oprot.writeFieldBegin(SIZE_MAP_FIELD_DESC);
            {
                oprot.writeMapBegin(new TMap(TType.STRING, TType.I64, this.sizeMap.size()));
                for (Map.Entry<String, Long> _iter15 : this.sizeMap.entrySet()) {
                    oprot.writeString(_iter15.getKey());
                    oprot.writeI64(_iter15.getValue());
                }
                oprot.writeMapEnd();
            }
            oprot.writeFieldEnd();
        }
        // The stop marker ends the field loop in read.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        // With versionMap {a=1} and sizeMap unset this builds "VersionData(versionMap:{a=1},
        // sizeMap:null)"; entry order follows the map's own iteration.
        StringBuilder sb = new StringBuilder("VersionData(");

        sb.append("versionMap:");
        if (this.versionMap == null) {
            sb.append("null");
        } else {
            sb.append(this.versionMap);
        }
        boolean first = false;
        if (!first) sb.append(", ");
        sb.append("sizeMap:");
        if (this.sizeMap == null) {
            sb.append("null");
        } else {
            sb.append(this.sizeMap);
        }
        sb.append(")");
        return sb.toString();
    }

    public void validate() throws TException {
    }

}
