/*
 * Holds one data run's descriptive metadata (location and group ids, phone model, run kind,
 * hardware address, OS version, start time in milliseconds, email) as an Apache Thrift struct that
 * can be read from and written to any TProtocol. The seven reference fields count as present when
 * they are non-null; the one primitive field, the start timestamp, tracks presence in a one-bit
 * BitSet that its setter, the all-values constructor, clear, unset and read all update. The nested
 * field enum maps Thrift field ids 1 to 8 to fields, and the generic setFieldValue, getFieldValue
 * and isSet switch on it to reach the typed accessors. read fills fields from a stream and skips
 * what it does not know, while write emits every non-null field plus the timestamp in id order. A
 * static block builds per-field metadata and registers it with Thrift's global struct metadata
 * registry.
 */
package com.daltato.datarun.model;

import java.io.Serializable;
import java.util.BitSet;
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
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * the following is thrift stuff
 */
public class DataRunMetadata
        implements Serializable, Cloneable, TBase<DataRunMetadata, DataRunMetadata.DataRunMetadataField> {
    /**
     * Struct name passed to writeStructBegin at the start of every write.
     */
    private static final TStruct STRUCT_DESC = new TStruct("DataRunMetadata");
    /**
     * Each descriptor pairs a field name with its Thrift type code and field id; the ids 1 to 8
     * must match the case labels in read, the ids in the field enum and findByThriftId, or written
     * data will be read into the wrong field or skipped.
     */
    private static final TField LOCATION_ID_FIELD_DESC =
        new TField("locationId", (byte) 11, (short) 1);
    private static final TField PHONE_MODEL_FIELD_DESC =
        new TField("phoneModel", (byte) 11, (short) 2);
    /**
     * Type code 8 is Thrift's I32: the run kind goes on the wire as its integer value from
     * getValue, and read turns it back with MapKind.findByValue.
     */
    private static final TField RUN_TYPE_FIELD_DESC = new TField("runType", (byte) 8, (short) 3);
    private static final TField MAC_ADDRESS_FIELD_DESC =
        new TField("macAddress", (byte) 11, (short) 4);
    private static final TField ANDROID_VERSION_FIELD_DESC =
        new TField("androidVersion", (byte) 11, (short) 5);
    /**
     * Type code 10 is Thrift's I64, matching the readI64 and writeI64 calls for the timestamp; the
     * other descriptors use code 11, Thrift's STRING.
     */
    private static final TField MAPPING_START_TIMESTAMP_MILLIS_FIELD_DESC =
        new TField("mappingStartTimestampMillis", (byte) 10, (short) 6);
    private static final TField EMAIL_ADDRESS_FIELD_DESC =
        new TField("emailAddress", (byte) 11, (short) 7);
    private static final TField LOCATION_GROUP_ID_FIELD_DESC =
        new TField("locationGroupId", (byte) 11, (short) 8);

    /**
     * Public and mutable: for the seven reference fields a non-null value is the only presence
     * signal, so assigning null directly is the same as calling the matching unset method.
     */
    public String locationId;
    public String phoneModel;
    public MapKind runType;
    public String macAddress;
    public String androidVersion;
    /**
     * A primitive can't be null, so its presence lives in presentFields instead; assigning this
     * field directly leaves the presence bit unchanged.
     */
    public long mappingStartTimestampMillis;
    public String emailAddress;
    public String locationGroupId;

    /**
     * Only bit __MAPPINGSTARTTIMESTAMPMILLIS_ISSET_ID (index 0) is used, recording whether the
     * timestamp has been set.
     */
    private BitSet presentFields = new BitSet(1);

    /**
     * Leaves every reference field null and the timestamp at 0 with its presence bit clear, so
     * isSet is false for all eight fields.
     */
    public DataRunMetadata() {}

    /**
     * Copies presence and values from another instance; the reference fields are shared rather
     * than duplicated, and other must not be null.
     */
    public DataRunMetadata(DataRunMetadata other) {
        // Clearing then OR-ing copies the other object's presence bits exactly, so an unset
        // timestamp stays unset in the copy.
        presentFields.clear();
        presentFields.or(other.presentFields);
        if (other.isSetLocationId()) {
            this.locationId = other.locationId;
        }
        if (other.isSetPhoneModel()) {
            this.phoneModel = other.phoneModel;
        }
        if (other.isSetRunType()) {
            this.runType = other.runType;
        }
        if (other.isSetMacAddress()) {
            this.macAddress = other.macAddress;
        }
        if (other.isSetAndroidVersion()) {
            this.androidVersion = other.androidVersion;
        }
        // The timestamp value is copied even when its bit is clear; the bit copied above already
        // says whether it counts as present.
        this.mappingStartTimestampMillis = other.mappingStartTimestampMillis;
        if (other.isSetEmailAddress()) {
            this.emailAddress = other.emailAddress;
        }
        if (other.isSetLocationGroupId()) {
            this.locationGroupId = other.locationGroupId;
        }
    }

    /**
     * Sets all eight fields at once; any null argument leaves that field absent, but the timestamp
     * is always marked present, even when passed 0.
     */
    public DataRunMetadata(String locationId,
                           String phoneModel,
                           MapKind runType,
                           String macAddress,
                           String androidVersion,
                           long mappingStartTimestampMillis,
                           String emailAddress,
                           String locationGroupId) {
        // Runs the no-arg constructor first; it has no body, so this only keeps construction on
        // one path.
        this();
        this.locationId = locationId;

        this.phoneModel = phoneModel;

        this.runType = runType;

        this.macAddress = macAddress;

        this.androidVersion = androidVersion;

        this.mappingStartTimestampMillis = mappingStartTimestampMillis;
        // Without this the timestamp would stay unset, and compareTo would order this object
        // before one built through the setter with the same value.
        setMappingStartTimestampMillisSet(true);
        this.emailAddress = emailAddress;

        this.locationGroupId = locationGroupId;

    }

    /**
     * Delegates to the copy constructor, so field values are shared references and not duplicated.
     */
    public DataRunMetadata deepCopy() {
        return new DataRunMetadata(this);
    }

    /**
     * Returns the object to the state the no-arg constructor gives: all reference fields null,
     * timestamp 0 and its presence bit clear.
     */
    public void clear() {
        this.locationId = null;
        this.phoneModel = null;
        this.runType = null;
        this.macAddress = null;
        this.androidVersion = null;
        // Clearing the bit marks the timestamp absent; the value is then zeroed as well so
        // getMappingStartTimestampMillis returns 0 afterwards.
        setMappingStartTimestampMillisSet(false);
        this.mappingStartTimestampMillis = 0;
        this.emailAddress = null;
        this.locationGroupId = null;
    }

    public String getLocationId() {
        return this.locationId;
    }

    /**
     * Returns this so calls can be chained; passing null has the same effect as unsetLocationId.
     */
    public DataRunMetadata setLocationId(String locationId) {
        this.locationId = locationId;
        return this;
    }

    /**
     * Nulling the field is what makes isSetLocationId return false and write omit it.
     */
    public void unsetLocationId() {
        this.locationId = null;
    }

    /**
     * Returns true if field locationId is set (has been assigned a value) and false otherwise
     */
    public boolean isSetLocationId() {
        return this.locationId != null;
    }

    public String getPhoneModel() {
        return this.phoneModel;
    }

    public DataRunMetadata setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
        return this;
    }

    public void unsetPhoneModel() {
        this.phoneModel = null;
    }

    /**
     * Returns true if field phoneModel is set (has been assigned a value) and false otherwise
     */
    public boolean isSetPhoneModel() {
        return this.phoneModel != null;
    }

    public MapKind getRunType() {
        return this.runType;
    }

    public DataRunMetadata setRunType(MapKind runType) {
        this.runType = runType;
        return this;
    }

    public void unsetRunType() {
        this.runType = null;
    }

    /**
     * Returns true if field runType is set (has been assigned a value) and false otherwise
     */
    public boolean isSetRunType() {
        return this.runType != null;
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    public DataRunMetadata setMacAddress(String macAddress) {
        this.macAddress = macAddress;
        return this;
    }

    public void unsetMacAddress() {
        this.macAddress = null;
    }

    /**
     * Returns true if field macAddress is set (has been assigned a value) and false otherwise
     */
    public boolean isSetMacAddress() {
        return this.macAddress != null;
    }

    public String getAndroidVersion() {
        return this.androidVersion;
    }

    public DataRunMetadata setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
        return this;
    }

    public void unsetAndroidVersion() {
        this.androidVersion = null;
    }

    /**
     * Returns true if field androidVersion is set (has been assigned a value) and false otherwise
     */
    public boolean isSetAndroidVersion() {
        return this.androidVersion != null;
    }

    public long getMappingStartTimestampMillis() {
        return this.mappingStartTimestampMillis;
    }

    /**
     * Sets the value and its presence bit together, so 0 passed here still counts as set.
     */
    public DataRunMetadata setMappingStartTimestampMillis(long mappingStartTimestampMillis) {
        this.mappingStartTimestampMillis = mappingStartTimestampMillis;
        setMappingStartTimestampMillisSet(true);
        return this;
    }

    /**
     * Only the presence bit is cleared; the old value stays in the field, is still returned by the
     * getter and is still emitted by write.
     */
    public void unsetMappingStartTimestampMillis() {
        presentFields.clear(__MAPPINGSTARTTIMESTAMPMILLIS_ISSET_ID);
    }

    /**
     * Returns true if field mappingStartTimestampMillis is set (has been assigned a value) and false
     * otherwise
     */
    public boolean isSetMappingStartTimestampMillis() {
        return presentFields.get(__MAPPINGSTARTTIMESTAMPMILLIS_ISSET_ID);
    }

    /**
     * Changes only the presence bit and never the stored value, which read, clear and the
     * constructors rely on to manage presence separately.
     */
    public void setMappingStartTimestampMillisSet(boolean value) {
        presentFields.set(__MAPPINGSTARTTIMESTAMPMILLIS_ISSET_ID, value);
    }

    public String getEmailAddress() {
        return this.emailAddress;
    }

    public DataRunMetadata setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
        return this;
    }

    public void unsetEmailAddress() {
        this.emailAddress = null;
    }

    /**
     * Returns true if field emailAddress is set (has been assigned a value) and false otherwise
     */
    public boolean isSetEmailAddress() {
        return this.emailAddress != null;
    }

    public String getLocationGroupId() {
        return this.locationGroupId;
    }

    public DataRunMetadata setLocationGroupId(String locationGroupId) {
        this.locationGroupId = locationGroupId;
        return this;
    }

    public void unsetLocationGroupId() {
        this.locationGroupId = null;
    }

    /**
     * Returns true if field locationGroupId is set (has been assigned a value) and false otherwise
     */
    public boolean isSetLocationGroupId() {
        return this.locationGroupId != null;
    }

    /**
     * Generic setter used through the field enum: a null value unsets the field, anything else is
     * cast to the field's Java type and passed to the typed setter.
     */
    public void setFieldValue(DataRunMetadataField field, Object value) {
        switch (field) {
            case LOCATION_ID:
                if (value == null) {
                    unsetLocationId();
                } else {
                    setLocationId((String) value);
                }
                break;

            case PHONE_MODEL:
                if (value == null) {
                    unsetPhoneModel();
                } else {
                    setPhoneModel((String) value);
                }
                break;

            case RUN_TYPE:
                if (value == null) {
                    unsetRunType();
                } else {
                    setRunType((MapKind) value);
                }
                break;

            case MAC_ADDRESS:
                if (value == null) {
                    unsetMacAddress();
                } else {
                    setMacAddress((String) value);
                }
                break;

            case ANDROID_VERSION:
                if (value == null) {
                    unsetAndroidVersion();
                } else {
                    setAndroidVersion((String) value);
                }
                break;

            // The value must be a Long; it is unboxed for the setter, so an Integer or other type
            // throws ClassCastException here.
            case MAPPING_START_TIMESTAMP_MILLIS:
                if (value == null) {
                    // For the timestamp a null only clears the presence bit, leaving the old
                    // number in place.
                    unsetMappingStartTimestampMillis();
                } else {
                    setMappingStartTimestampMillis((Long) value);
                }
                break;

            case EMAIL_ADDRESS:
                if (value == null) {
                    unsetEmailAddress();
                } else {
                    setEmailAddress((String) value);
                }
                break;

            case LOCATION_GROUP_ID:
                if (value == null) {
                    unsetLocationGroupId();
                } else {
                    setLocationGroupId((String) value);
                }
                break;

        }
    }

    /**
     * Generic getter; the timestamp comes back autoboxed as a Long and is returned whether or not
     * its presence bit is set, while absent reference fields come back as null.
     */
    public Object getFieldValue(DataRunMetadataField field) {
        switch (field) {
            case LOCATION_ID:
                return getLocationId();

            case PHONE_MODEL:
                return getPhoneModel();

            case RUN_TYPE:
                return getRunType();

            case MAC_ADDRESS:
                return getMacAddress();

            case ANDROID_VERSION:
                return getAndroidVersion();

            case MAPPING_START_TIMESTAMP_MILLIS:
                return getMappingStartTimestampMillis();

            case EMAIL_ADDRESS:
                return getEmailAddress();

            case LOCATION_GROUP_ID:
                return getLocationGroupId();

        }
        // Reached only by a field constant with no case above; each of the eight declared
        // constants returns before this.
        throw new IllegalStateException();
    }

    /**
     * Returns true if field corresponding to fieldID is set (has been assigned a value) and false
     * otherwise
     */
    public boolean isSet(DataRunMetadataField field) {
        // Rejects null explicitly so callers get IllegalArgumentException rather than the
        // NullPointerException a switch on a null enum would throw.
        if (field == null) {
            throw new IllegalArgumentException();
        }

        switch (field) {
            case LOCATION_ID:
                return isSetLocationId();
            case PHONE_MODEL:
                return isSetPhoneModel();
            case RUN_TYPE:
                return isSetRunType();
            case MAC_ADDRESS:
                return isSetMacAddress();
            case ANDROID_VERSION:
                return isSetAndroidVersion();
            case MAPPING_START_TIMESTAMP_MILLIS:
                return isSetMappingStartTimestampMillis();
            case EMAIL_ADDRESS:
                return isSetEmailAddress();
            case LOCATION_GROUP_ID:
                return isSetLocationGroupId();
        }
        throw new IllegalStateException();
    }

    /**
     * Anything that is null or not a DataRunMetadata is unequal; otherwise the field-by-field
     * comparison decides.
     */
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof DataRunMetadata)
            return this.fieldsEqual((DataRunMetadata) that);
        return false;
    }

    /**
     * Compares field by field in id order and stops at the first difference; a field absent on
     * both sides counts as equal, absent on only one side as unequal.
     */
    public boolean fieldsEqual(DataRunMetadata that) {
        if (that == null)
            return false;

        // The leading true has no effect; the value is just whether this object has a non-null
        // locationId.
        boolean this_present_locationId = true && this.isSetLocationId();
        boolean that_present_locationId = true && that.isSetLocationId();
        // Example: both null skips the block; this "a" and that null fails the both-present test
        // and returns false; both "a" reaches the equals call and passes.
        if (this_present_locationId || that_present_locationId) {
            if (!(this_present_locationId && that_present_locationId))
                return false;
            if (!this.locationId.equals(that.locationId))
                return false;
        }

        boolean this_present_phoneModel = true && this.isSetPhoneModel();
        boolean that_present_phoneModel = true && that.isSetPhoneModel();
        if (this_present_phoneModel || that_present_phoneModel) {
            if (!(this_present_phoneModel && that_present_phoneModel))
                return false;
            if (!this.phoneModel.equals(that.phoneModel))
                return false;
        }

        boolean this_present_runType = true && this.isSetRunType();
        boolean that_present_runType = true && that.isSetRunType();
        if (this_present_runType || that_present_runType) {
            if (!(this_present_runType && that_present_runType))
                return false;
            if (!this.runType.equals(that.runType))
                return false;
        }

        boolean this_present_macAddress = true && this.isSetMacAddress();
        boolean that_present_macAddress = true && that.isSetMacAddress();
        if (this_present_macAddress || that_present_macAddress) {
            if (!(this_present_macAddress && that_present_macAddress))
                return false;
            if (!this.macAddress.equals(that.macAddress))
                return false;
        }

        boolean this_present_androidVersion = true && this.isSetAndroidVersion();
        boolean that_present_androidVersion = true && that.isSetAndroidVersion();
        if (this_present_androidVersion || that_present_androidVersion) {
            if (!(this_present_androidVersion && that_present_androidVersion))
                return false;
            if (!this.androidVersion.equals(that.androidVersion))
                return false;
        }

        // The timestamp is treated as present on both sides regardless of its bit, so only the raw
        // values are compared: an object whose timestamp was unset but holds 0 equals one set to
        // 0.
        boolean this_present_mappingStartTimestampMillis = true;
        boolean that_present_mappingStartTimestampMillis = true;
        if (this_present_mappingStartTimestampMillis
                || that_present_mappingStartTimestampMillis) {
            if (!(this_present_mappingStartTimestampMillis
                    && that_present_mappingStartTimestampMillis))
                return false;
            if (this.mappingStartTimestampMillis != that.mappingStartTimestampMillis)
                return false;
        }

        boolean this_present_emailAddress = true && this.isSetEmailAddress();
        boolean that_present_emailAddress = true && that.isSetEmailAddress();
        if (this_present_emailAddress || that_present_emailAddress) {
            if (!(this_present_emailAddress && that_present_emailAddress))
                return false;
            if (!this.emailAddress.equals(that.emailAddress))
                return false;
        }

        boolean this_present_locationGroupId = true && this.isSetLocationGroupId();
        boolean that_present_locationGroupId = true && that.isSetLocationGroupId();
        if (this_present_locationGroupId || that_present_locationGroupId) {
            if (!(this_present_locationGroupId && that_present_locationGroupId))
                return false;
            if (!this.locationGroupId.equals(that.locationGroupId))
                return false;
        }

        return true;
    }

    /**
     * Every instance returns 0, which keeps the rule that equal objects share a hash code, but all
     * instances fall into the same bucket of a hash-based collection.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Orders field by field in id order: first by presence, then, when both have the field, by
     * value, returning at the first nonzero result.
     */
    public int compareTo(DataRunMetadata other) {
        // Only a subclass can differ in class here, and then ordering falls back to class names; a
        // null argument throws NullPointerException from getClass.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        int lastComparison = 0;
        DataRunMetadata typedOther = other;

        // Boolean ordering puts false before true, so an object missing locationId sorts before
        // one that has it: false compared to true gives -1.
        lastComparison = Boolean.valueOf(isSetLocationId())
                .compareTo(Boolean.valueOf(typedOther.isSetLocationId()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetLocationId()) {
            // For strings TBaseHelper compares the values with their natural order, so "a" against
            // "b" gives a negative result and ends the comparison.
            lastComparison = TBaseHelper.compareTo(this.locationId, typedOther.locationId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetPhoneModel())
                .compareTo(Boolean.valueOf(typedOther.isSetPhoneModel()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetPhoneModel()) {
            lastComparison = TBaseHelper.compareTo(this.phoneModel, typedOther.phoneModel);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison =
            Boolean.valueOf(isSetRunType()).compareTo(Boolean.valueOf(typedOther.isSetRunType()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetRunType()) {
            lastComparison = TBaseHelper.compareTo(this.runType, typedOther.runType);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetMacAddress())
                .compareTo(Boolean.valueOf(typedOther.isSetMacAddress()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetMacAddress()) {
            lastComparison = TBaseHelper.compareTo(this.macAddress, typedOther.macAddress);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetAndroidVersion())
                .compareTo(Boolean.valueOf(typedOther.isSetAndroidVersion()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetAndroidVersion()) {
            lastComparison = TBaseHelper.compareTo(this.androidVersion, typedOther.androidVersion);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Unlike fieldsEqual, ordering uses the timestamp's presence bit, so an unset 0 sorts
        // before a set 0 even though equals calls them equal.
        lastComparison = Boolean.valueOf(isSetMappingStartTimestampMillis())
                .compareTo(Boolean.valueOf(typedOther.isSetMappingStartTimestampMillis()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetMappingStartTimestampMillis()) {
            // Compares the two long values numerically, so 1000 against 2000 gives a negative
            // result.
            lastComparison = TBaseHelper.compareTo(this.mappingStartTimestampMillis,
                    typedOther.mappingStartTimestampMillis);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetEmailAddress())
                .compareTo(Boolean.valueOf(typedOther.isSetEmailAddress()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetEmailAddress()) {
            lastComparison = TBaseHelper.compareTo(this.emailAddress, typedOther.emailAddress);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetLocationGroupId())
                .compareTo(Boolean.valueOf(typedOther.isSetLocationGroupId()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetLocationGroupId()) {
            lastComparison = TBaseHelper.compareTo(this.locationGroupId, typedOther.locationGroupId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Zero only when every field has the same presence and, where present, the same value on
        // both sides.
        return 0;
    }

    /**
     * Maps a numeric Thrift id to its field constant; ids outside 1 to 8 give null.
     */
    public DataRunMetadataField fieldForId(int fieldId) {
        return DataRunMetadataField.findByThriftId(fieldId);
    }

    /**
     * Reads fields in whatever order the stream has them until the STOP marker; fields not in the
     * stream keep their current values, so reading into a used object merges rather than replaces.
     */
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
            // Each pass reads one field header; a STOP type marks the end of the struct and
            // carries no id or value.
            field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1: // LOCATION_ID
                    // A field whose wire type doesn't match the expected one is skipped, leaving
                    // the current value untouched instead of failing the whole read.
                    if (field.type == TType.STRING) {
                        this.locationId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2: // PHONE_MODEL
                    if (field.type == TType.STRING) {
                        this.phoneModel = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3: // RUN_TYPE
                    if (field.type == TType.I32) {
                        // The wire integer is converted back to a run kind by MapKind.findByValue.
                        this.runType = MapKind.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4: // MAC_ADDRESS
                    if (field.type == TType.STRING) {
                        this.macAddress = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5: // ANDROID_VERSION
                    if (field.type == TType.STRING) {
                        this.androidVersion = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6: // MAPPING_START_TIMESTAMP_MILLIS
                    if (field.type == TType.I64) {
                        this.mappingStartTimestampMillis = iprot.readI64();
                        // Reading a timestamp marks it present, so an object written with an unset
                        // timestamp of 0 comes back with a set timestamp of 0.
                        setMappingStartTimestampMillisSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7: // EMAIL_ADDRESS
                    if (field.type == TType.STRING) {
                        this.emailAddress = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8: // LOCATION_GROUP_ID
                    if (field.type == TType.STRING) {
                        this.locationGroupId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Unknown field ids are skipped whole, so data from a schema with extra fields can
                // still be read.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Closes the field before the next header is read; it runs after skipped fields too,
            // keeping the stream aligned.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();

        // Runs after the struct end has been consumed; it checks nothing, so any mix of present
        // fields is accepted.
        validate();
    }

    /**
     * Writes the struct in id order: reference fields only when non-null, the timestamp always,
     * then the STOP marker that read loops until.
     */
    public void write(TProtocol oprot) throws TException {
        validate();

        oprot.writeStructBegin(STRUCT_DESC);
        if (this.locationId != null) {
            oprot.writeFieldBegin(LOCATION_ID_FIELD_DESC);
            oprot.writeString(this.locationId);
            oprot.writeFieldEnd();
        }
        if (this.phoneModel != null) {
            oprot.writeFieldBegin(PHONE_MODEL_FIELD_DESC);
            oprot.writeString(this.phoneModel);
            oprot.writeFieldEnd();
        }
        if (this.runType != null) {
            oprot.writeFieldBegin(RUN_TYPE_FIELD_DESC);
            // The run kind is written as its integer value, the form read expects under type I32.
            oprot.writeI32(this.runType.getValue());
            oprot.writeFieldEnd();
        }
        if (this.macAddress != null) {
            oprot.writeFieldBegin(MAC_ADDRESS_FIELD_DESC);
            oprot.writeString(this.macAddress);
            oprot.writeFieldEnd();
        }
        if (this.androidVersion != null) {
            oprot.writeFieldBegin(ANDROID_VERSION_FIELD_DESC);
            oprot.writeString(this.androidVersion);
            oprot.writeFieldEnd();
        }
        // The timestamp is written even when its presence bit is clear, so a never-set timestamp
        // goes out as 0.
        oprot.writeFieldBegin(MAPPING_START_TIMESTAMP_MILLIS_FIELD_DESC);
        oprot.writeI64(this.mappingStartTimestampMillis);
        oprot.writeFieldEnd();
        if (this.emailAddress != null) {
            oprot.writeFieldBegin(EMAIL_ADDRESS_FIELD_DESC);
            oprot.writeString(this.emailAddress);
            oprot.writeFieldEnd();
        }
        if (this.locationGroupId != null) {
            oprot.writeFieldBegin(LOCATION_GROUP_ID_FIELD_DESC);
            oprot.writeString(this.locationGroupId);
            oprot.writeFieldEnd();
        }
        // The STOP marker is required; without it read would keep reading field headers past the
        // struct.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("DataRunMetadata(");
        boolean first = true;

        sb.append("locationId:");
        if (this.locationId == null) {
            sb.append("null");
        } else {
            sb.append(this.locationId);
        }
        // first becomes false after the first field, so a comma and space go before every later
        // field and none before the closing parenthesis.
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("phoneModel:");
        if (this.phoneModel == null) {
            sb.append("null");
        } else {
            sb.append(this.phoneModel);
        }
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("runType:");
        if (this.runType == null) {
            sb.append("null");
        } else {
            sb.append(this.runType);
        }
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("macAddress:");
        if (this.macAddress == null) {
            sb.append("null");
        } else {
            sb.append(this.macAddress);
        }
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("androidVersion:");
        if (this.androidVersion == null) {
            sb.append("null");
        } else {
            sb.append(this.androidVersion);
        }
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("mappingStartTimestampMillis:");
        // The timestamp is printed as a number whether or not its presence bit is set.
        sb.append(this.mappingStartTimestampMillis);
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("emailAddress:");
        if (this.emailAddress == null) {
            sb.append("null");
        } else {
            sb.append(this.emailAddress);
        }
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("locationGroupId:");
        if (this.locationGroupId == null) {
            sb.append("null");
        } else {
            sb.append(this.locationGroupId);
        }
        first = false;
        sb.append(")");
        return sb.toString();
    }

    /**
     * Called at the end of read and the start of write; it throws nothing because every field is
     * optional.
     */
    public void validate() throws TException {
        // no required fields to check
    }

    /**
     * A compile-time constant, so field initializers and methods above can use it before this
     * declaration.
     */
    private static final int __MAPPINGSTARTTIMESTAMPMILLIS_ISSET_ID = 0;

    /**
     * One constant per struct field, carrying the Thrift id used on the wire and the field name
     * used in descriptors and metadata.
     */
    public static enum DataRunMetadataField implements TFieldIdEnum {
        LOCATION_ID((short) 1, "locationId"),
        PHONE_MODEL((short) 2, "phoneModel"),
        RUN_TYPE((short) 3, "runType"),
        MAC_ADDRESS((short) 4, "macAddress"),
        ANDROID_VERSION((short) 5, "androidVersion"),
        MAPPING_START_TIMESTAMP_MILLIS((short) 6, "mappingStartTimestampMillis"),
        EMAIL_ADDRESS((short) 7, "emailAddress"),
        LOCATION_GROUP_ID((short) 8, "locationGroupId");

        /**
         * Maps each field name such as "runType" to its constant, filled once when the enum class
         * initializes.
         */
        private static final Map<String, DataRunMetadataField> byName =
            new HashMap<String, DataRunMetadataField>();

        static {
            // Enum constants are built before this static block runs, so allOf sees all eight and
            // each name gets an entry.
            for (DataRunMetadataField field : EnumSet.allOf(DataRunMetadataField.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        /**
         * Mirrors the wire ids in the struct's field descriptors and read's case labels; used by
         * fieldForId.
         */
        public static DataRunMetadataField findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1: // LOCATION_ID
                    return LOCATION_ID;
                case 2: // PHONE_MODEL
                    return PHONE_MODEL;
                case 3: // RUN_TYPE
                    return RUN_TYPE;
                case 4: // MAC_ADDRESS
                    return MAC_ADDRESS;
                case 5: // ANDROID_VERSION
                    return ANDROID_VERSION;
                case 6: // MAPPING_START_TIMESTAMP_MILLIS
                    return MAPPING_START_TIMESTAMP_MILLIS;
                case 7: // EMAIL_ADDRESS
                    return EMAIL_ADDRESS;
                case 8: // LOCATION_GROUP_ID
                    return LOCATION_GROUP_ID;
                // Ids with no field give null rather than an exception, so callers must check for
                // it.
                default:
                    return null;
            }
        }

        /**
         * Fixed per constant and returned through the TFieldIdEnum accessors.
         */
        private final short thriftId;
        private final String fieldName;

        DataRunMetadataField(short thriftId, String fieldName) {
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

    /**
     * Per-field type and requirement information, keyed by field constant.
     */
    public static final Map<DataRunMetadataField, FieldMetaData> META_DATA_MAP;

    static {
        // EnumMap keeps its entries in the enum's declaration order, which is also field-id order.
        Map<DataRunMetadataField, FieldMetaData> tmpMap =
            new EnumMap<DataRunMetadataField, FieldMetaData>(DataRunMetadataField.class);
        tmpMap.put(DataRunMetadataField.LOCATION_ID, new FieldMetaData("locationId",
                TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(DataRunMetadataField.PHONE_MODEL, new FieldMetaData("phoneModel",
                TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));
        // The run kind is described as an enum of MapKind rather than a plain I32, matching how it
        // is typed in Java.
        tmpMap.put(DataRunMetadataField.RUN_TYPE,
                new FieldMetaData("runType", TFieldRequirementType.DEFAULT,
                        new org.apache.thrift.meta_data.EnumMetaData(TType.ENUM, MapKind.class)));
        tmpMap.put(DataRunMetadataField.MAC_ADDRESS, new FieldMetaData("macAddress",
                TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(DataRunMetadataField.ANDROID_VERSION, new FieldMetaData("androidVersion",
                TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(DataRunMetadataField.MAPPING_START_TIMESTAMP_MILLIS,
                new FieldMetaData("mappingStartTimestampMillis", TFieldRequirementType.DEFAULT,
                        new FieldValueMetaData(TType.I64)));
        tmpMap.put(DataRunMetadataField.EMAIL_ADDRESS, new FieldMetaData("emailAddress",
                TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(DataRunMetadataField.LOCATION_GROUP_ID, new FieldMetaData("locationGroupId",
                TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));
        // Wrapped as unmodifiable before publishing, so the metadata can't be changed after class
        // initialization.
        META_DATA_MAP = Collections.unmodifiableMap(tmpMap);
        // Registers the metadata globally under this class so Thrift code that looks up struct
        // metadata by class can find it.
        FieldMetaData.addStructMetaDataMap(DataRunMetadata.class, META_DATA_MAP);
    }

}
