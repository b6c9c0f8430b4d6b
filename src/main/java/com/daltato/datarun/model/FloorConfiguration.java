/*
 * Holds one floor's set of configuration references as eleven nullable strings and converts it to
 * and from any Thrift protocol. A field counts as set exactly when it is non-null, so the setters,
 * unsetters, isSet checks, equality, ordering, read and write all share that single rule with no
 * separate presence flags. Generic Thrift code reaches the fields through the
 * FloorConfigurationField enum: it passes a constant to setFieldValue, getFieldValue or isSet, or
 * maps a numeric wire id back to a constant with fieldForId. read fills the fields from a protocol
 * and write emits them, each calling the empty validate, and the static block registers the
 * per-field metadata for the class when it loads.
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
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/**
 * Implements TBase, so Thrift serializers and helpers can work with it generically, and Cloneable
 * and Serializable, so instances can be duplicated through deepCopy and passed through Java
 * serialization.
 */
public class FloorConfiguration
        implements Serializable, Cloneable, TBase<FloorConfiguration, FloorConfiguration.FloorConfigurationField> {

    /**
     * Struct name that write passes to writeStructBegin, so text-style protocols can label the
     * struct.
     */
    private static final TStruct STRUCT_DESC = new TStruct("FloorConfiguration");
    /**
     * Each descriptor carries the wire name, type code 11 (the Thrift string type, matching
     * readString and writeString) and the numeric field id; the ids here must match the cases in
     * read, the enum's thriftId values and findByThriftId, or data written by one side would land
     * in the wrong field on the other.
     */
    private static final TField CONFIGURATION_ID_FIELD_DESC = new TField("configurationId", (byte) 11, (short) 1);
    private static final TField ID_FIELD_DESC = new TField("id", (byte) 11, (short) 2);
    private static final TField DESCRIPTION_FIELD_DESC = new TField("description", (byte) 11, (short) 3);
    private static final TField SHORT_DESCRIPTION_FIELD_DESC = new TField("shortDescription", (byte) 11, (short) 4);
    private static final TField PLANOGRAM_FIELD_DESC = new TField("planogram", (byte) 11, (short) 5);
    private static final TField OCCUPANCY_GRID_FIELD_DESC = new TField("occupancyGrid", (byte) 11, (short) 6);
    private static final TField REGION_SET_FIELD_DESC = new TField("regionSet", (byte) 11, (short) 7);
    /**
     * Field 8 goes on the wire under the name DEPRECATED_floorTransitionSet, while the Java field,
     * getter and setter drop that prefix; protocols that key on names need the wire name
     * unchanged.
     */
    private static final TField DEPRECATED_FLOOR_TRANSITION_SET_FIELD_DESC = new TField("DEPRECATED_floorTransitionSet",
            (byte) 11, (short) 8);
    private static final TField WIFI_LOG_FIELD_DESC = new TField("wifiLog", (byte) 11, (short) 9);
    private static final TField SPLIT_RSSI_MAP_FIELD_DESC = new TField("splitRssiMap", (byte) 11, (short) 10);
    private static final TField MAGNETOMETER_REFERENCE_FIELD_DESC = new TField("magnetometerReference", (byte) 11,
            (short) 11);
    /**
     * Built once in the static block below and wrapped unmodifiable, so callers can read the
     * per-field requirement and type but cannot change them.
     */
    public static final Map<FloorConfigurationField, FieldMetaData> metaDataMap;
    /**
     * All fields are public and may be assigned directly; since presence is only a null test, a
     * direct assignment affects isSet, equality and write exactly as the matching setter would.
     */
    public String configurationId;
    public String id;
    public String description;
    public String shortDescription;
    public String planogram;
    public String occupancyGrid;
    public String regionSet;
    public String floorTransitionSet;
    public String wifiLog;
    public String splitRssiMap;
    public String magnetometerReference;

    /**
     * Leaves every field null, so a fresh instance reports nothing set and write emits an empty
     * struct.
     */
    public FloorConfiguration() {
    }

    /**
     * Copies only the fields that other has set; the unset ones are already null here, so the
     * result equals other. Strings are immutable, so sharing the references is enough, and a null
     * other raises NullPointerException at the first isSet call.
     */
    public FloorConfiguration(FloorConfiguration other) {
        if (other.isSetConfigurationId()) {
            this.configurationId = other.configurationId;
        }
        if (other.isSetId()) {
            this.id = other.id;
        }
        if (other.isSetDescription()) {
            this.description = other.description;
        }
        if (other.isSetShortDescription()) {
            this.shortDescription = other.shortDescription;
        }
        if (other.isSetPlanogram()) {
            this.planogram = other.planogram;
        }
        if (other.isSetOccupancyGrid()) {
            this.occupancyGrid = other.occupancyGrid;
        }
        if (other.isSetRegionSet()) {
            this.regionSet = other.regionSet;
        }
        if (other.isSetFloorTransitionSet()) {
            this.floorTransitionSet = other.floorTransitionSet;
        }
        if (other.isSetWifiLog()) {
            this.wifiLog = other.wifiLog;
        }
        if (other.isSetSplitRssiMap()) {
            this.splitRssiMap = other.splitRssiMap;
        }
        if (other.isSetMagnetometerReference()) {
            this.magnetometerReference = other.magnetometerReference;
        }
    }

    /**
     * Delegates to the copy constructor; because every field is an immutable String, this copy
     * shares no mutable state with the source.
     */
    public FloorConfiguration deepCopy() {
        return new FloorConfiguration(this);
    }

    /**
     * Returns the instance to the state of the no-argument constructor; read does not call this,
     * so clear first when reusing an instance for a new read.
     */
    public void clear() {
        this.configurationId = null;
        this.id = null;
        this.description = null;
        this.shortDescription = null;
        this.planogram = null;
        this.occupancyGrid = null;
        this.regionSet = null;
        this.floorTransitionSet = null;
        this.wifiLog = null;
        this.splitRssiMap = null;
        this.magnetometerReference = null;
    }

    public String getConfigurationId() {
        return this.configurationId;
    }

    /**
     * Returns this so calls can be chained, for example new
     * FloorConfiguration().setId("a").setDescription("b"); passing null has the same effect as the
     * matching unset method.
     */
    public FloorConfiguration setConfigurationId(String configurationId) {
        this.configurationId = configurationId;
        return this;
    }

    public void unsetConfigurationId() {
        this.configurationId = null;
    }

    /**
     * Presence is the null check alone, so an empty string "" counts as set, is written by write
     * and differs from an unset field in equality and ordering.
     */
    public boolean isSetConfigurationId() {
        return this.configurationId != null;
    }

    public String getId() {
        return this.id;
    }

    public FloorConfiguration setId(String id) {
        this.id = id;
        return this;
    }

    public void unsetId() {
        this.id = null;
    }

    public boolean isSetId() {
        return this.id != null;
    }

    public String getDescription() {
        return this.description;
    }

    public FloorConfiguration setDescription(String description) {
        this.description = description;
        return this;
    }

    public void unsetDescription() {
        this.description = null;
    }

    public boolean isSetDescription() {
        return this.description != null;
    }

    public String getShortDescription() {
        return this.shortDescription;
    }

    public FloorConfiguration setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
        return this;
    }

    public void unsetShortDescription() {
        this.shortDescription = null;
    }

    public boolean isSetShortDescription() {
        return this.shortDescription != null;
    }

    public String getPlanogram() {
        return this.planogram;
    }

    public FloorConfiguration setPlanogram(String planogram) {
        this.planogram = planogram;
        return this;
    }

    public void unsetPlanogram() {
        this.planogram = null;
    }

    public boolean isSetPlanogram() {
        return this.planogram != null;
    }

    public String getOccupancyGrid() {
        return this.occupancyGrid;
    }

    public FloorConfiguration setOccupancyGrid(String occupancyGrid) {
        this.occupancyGrid = occupancyGrid;
        return this;
    }

    public void unsetOccupancyGrid() {
        this.occupancyGrid = null;
    }

    public boolean isSetOccupancyGrid() {
        return this.occupancyGrid != null;
    }

    public String getRegionSet() {
        return this.regionSet;
    }

    public FloorConfiguration setRegionSet(String regionSet) {
        this.regionSet = regionSet;
        return this;
    }

    public void unsetRegionSet() {
        this.regionSet = null;
    }

    public boolean isSetRegionSet() {
        return this.regionSet != null;
    }

    /**
     * The accessors for field 8 keep the unprefixed Java name while the enum constant and wire
     * name keep the DEPRECATED prefix.
     */
    public String getFloorTransitionSet() {
        return this.floorTransitionSet;
    }

    /**
     * The parameter keeps the wire name; the value is stored in floorTransitionSet.
     */
    public FloorConfiguration setFloorTransitionSet(String DEPRECATED_floorTransitionSet) {
        this.floorTransitionSet = DEPRECATED_floorTransitionSet;
        return this;
    }

    public void unsetFloorTransitionSet() {
        this.floorTransitionSet = null;
    }

    public boolean isSetFloorTransitionSet() {
        return this.floorTransitionSet != null;
    }

    public String getWifiLog() {
        return this.wifiLog;
    }

    public FloorConfiguration setWifiLog(String wifiLog) {
        this.wifiLog = wifiLog;
        return this;
    }

    public void unsetWifiLog() {
        this.wifiLog = null;
    }

    public boolean isSetWifiLog() {
        return this.wifiLog != null;
    }

    public String getSplitRssiMap() {
        return this.splitRssiMap;
    }

    public FloorConfiguration setSplitRssiMap(String splitRssiMap) {
        this.splitRssiMap = splitRssiMap;
        return this;
    }

    public void unsetSplitRssiMap() {
        this.splitRssiMap = null;
    }

    public boolean isSetSplitRssiMap() {
        return this.splitRssiMap != null;
    }

    public String getMagnetometerReference() {
        return this.magnetometerReference;
    }

    public FloorConfiguration setMagnetometerReference(String magnetometerReference) {
        this.magnetometerReference = magnetometerReference;
        return this;
    }

    public void unsetMagnetometerReference() {
        this.magnetometerReference = null;
    }

    public boolean isSetMagnetometerReference() {
        return this.magnetometerReference != null;
    }

    /**
     * Generic setter used by Thrift tooling: null routes to the unset method and any other value
     * is cast to String, so a non-String value raises ClassCastException.
     */
    public void setFieldValue(FloorConfigurationField field, Object value) {
        // A switch on a null field raises NullPointerException, and there is no default branch, so
        // every constant of FloorConfigurationField needs its own case here.
        switch (field) {
            case CONFIGURATION_ID:
                if (value == null) {
                    unsetConfigurationId();
                } else {
                    setConfigurationId((String) value);
                }
                break;
            case ID:
                if (value == null) {
                    unsetId();
                } else {
                    setId((String) value);
                }
                break;
            case DESCRIPTION:
                if (value == null) {
                    unsetDescription();
                } else {
                    setDescription((String) value);
                }
                break;
            case SHORT_DESCRIPTION:
                if (value == null) {
                    unsetShortDescription();
                } else {
                    setShortDescription((String) value);
                }
                break;
            case PLANOGRAM:
                if (value == null) {
                    unsetPlanogram();
                } else {
                    setPlanogram((String) value);
                }
                break;
            case OCCUPANCY_GRID:
                if (value == null) {
                    unsetOccupancyGrid();
                } else {
                    setOccupancyGrid((String) value);
                }
                break;
            case REGION_SET:
                if (value == null) {
                    unsetRegionSet();
                } else {
                    setRegionSet((String) value);
                }
                break;
            // The enum constant keeps the DEPRECATED prefix while the accessors called here do
            // not.
            case DEPRECATED_FLOOR_TRANSITION_SET:
                if (value == null) {
                    unsetFloorTransitionSet();
                } else {
                    setFloorTransitionSet((String) value);
                }
                break;
            case WIFI_LOG:
                if (value == null) {
                    unsetWifiLog();
                } else {
                    setWifiLog((String) value);
                }
                break;
            case SPLIT_RSSI_MAP:
                if (value == null) {
                    unsetSplitRssiMap();
                } else {
                    setSplitRssiMap((String) value);
                }
                break;
            case MAGNETOMETER_REFERENCE:
                if (value == null) {
                    unsetMagnetometerReference();
                } else {
                    setMagnetometerReference((String) value);
                }
                break;
        }
    }

    /**
     * Returns the raw String, or null for an unset field; callers cannot tell an unset field from
     * a null value through this method alone and should use isSet for that.
     */
    public Object getFieldValue(FloorConfigurationField field) {
        String value;
        switch (field) {
            case CONFIGURATION_ID:
                value = getConfigurationId();
                break;
            case ID:
                value = getId();
                break;
            case DESCRIPTION:
                value = getDescription();
                break;
            case SHORT_DESCRIPTION:
                value = getShortDescription();
                break;
            case PLANOGRAM:
                value = getPlanogram();
                break;
            case OCCUPANCY_GRID:
                value = getOccupancyGrid();
                break;
            case REGION_SET:
                value = getRegionSet();
                break;
            case DEPRECATED_FLOOR_TRANSITION_SET:
                value = getFloorTransitionSet();
                break;
            case WIFI_LOG:
                value = getWifiLog();
                break;
            case SPLIT_RSSI_MAP:
                value = getSplitRssiMap();
                break;
            case MAGNETOMETER_REFERENCE:
                value = getMagnetometerReference();
                break;
            // Reached only if a constant is added to the enum without a case here; a null field
            // fails earlier with NullPointerException from the switch itself.
            default:
                throw new IllegalStateException();
        }
        return value;
    }

    /**
     * Unlike getFieldValue and setFieldValue, this rejects a null field with
     * IllegalArgumentException before the switch can raise NullPointerException.
     */
    public boolean isSet(FloorConfigurationField field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        boolean isSet;
        switch (field) {
            case CONFIGURATION_ID:
                isSet = isSetConfigurationId();
                break;
            case ID:
                isSet = isSetId();
                break;
            case DESCRIPTION:
                isSet = isSetDescription();
                break;
            case SHORT_DESCRIPTION:
                isSet = isSetShortDescription();
                break;
            case PLANOGRAM:
                isSet = isSetPlanogram();
                break;
            case OCCUPANCY_GRID:
                isSet = isSetOccupancyGrid();
                break;
            case REGION_SET:
                isSet = isSetRegionSet();
                break;
            case DEPRECATED_FLOOR_TRANSITION_SET:
                isSet = isSetFloorTransitionSet();
                break;
            case WIFI_LOG:
                isSet = isSetWifiLog();
                break;
            case SPLIT_RSSI_MAP:
                isSet = isSetSplitRssiMap();
                break;
            case MAGNETOMETER_REFERENCE:
                isSet = isSetMagnetometerReference();
                break;
            default:
                throw new IllegalStateException();
        }
        return isSet;
    }

    /**
     * Accepts only FloorConfiguration instances, including subclasses, and delegates the
     * field-by-field work to isEqualTo.
     */
    public boolean equals(Object that) {
        return (that != null) && ((that instanceof FloorConfiguration)) && (isEqualTo((FloorConfiguration) that));
    }

    /**
     * Compares the fields in declaration order and returns false at the first difference; two
     * unset fields count as equal, and one set against one unset counts as different.
     */
    public boolean isEqualTo(FloorConfiguration that) {
        boolean this_present_configurationId;
        boolean that_present_configurationId;
        boolean this_present_id;
        boolean that_present_id;
        boolean this_present_description;
        boolean that_present_description;
        boolean this_present_shortDescription;
        boolean that_present_shortDescription;
        boolean this_present_planogram;
        boolean that_present_planogram;
        boolean this_present_occupancyGrid;
        boolean that_present_occupancyGrid;
        boolean this_present_regionSet;
        boolean that_present_regionSet;
        boolean this_present_DEPRECATED_floorTransitionSet;
        boolean that_present_DEPRECATED_floorTransitionSet;
        boolean this_present_wifiLog;
        boolean that_present_wifiLog;
        boolean this_present_splitRssiMap;
        boolean that_present_splitRssiMap;
        boolean this_present_magnetometerReference;
        boolean that_present_magnetometerReference;
        if (that == null) {
            return false;
        }
        this_present_configurationId = isSetConfigurationId();
        that_present_configurationId = that.isSetConfigurationId();
        // The outer test skips the field when both sides are unset; the inner test returns false
        // when only one side is set, which also ensures equals is called below only on a non-null
        // value.
        if ((this_present_configurationId) || (that_present_configurationId)) {
            if ((!this_present_configurationId) || (!that_present_configurationId)) {
                return false;
            }
            // String.equals is case-sensitive and exact, so for example "F1" and "f1" make the
            // objects unequal.
            if (!this.configurationId.equals(that.configurationId)) {
                return false;
            }
        }
        this_present_id = isSetId();
        that_present_id = that.isSetId();
        if ((this_present_id) || (that_present_id)) {
            if ((!this_present_id) || (!that_present_id)) {
                return false;
            }
            if (!this.id.equals(that.id)) {
                return false;
            }
        }
        this_present_description = isSetDescription();
        that_present_description = that.isSetDescription();
        if ((this_present_description) || (that_present_description)) {
            if ((!this_present_description) || (!that_present_description)) {
                return false;
            }
            if (!this.description.equals(that.description)) {
                return false;
            }
        }
        this_present_shortDescription = isSetShortDescription();
        that_present_shortDescription = that.isSetShortDescription();
        if ((this_present_shortDescription) || (that_present_shortDescription)) {
            if ((!this_present_shortDescription) || (!that_present_shortDescription)) {
                return false;
            }
            if (!this.shortDescription.equals(that.shortDescription)) {
                return false;
            }
        }
        this_present_planogram = isSetPlanogram();
        that_present_planogram = that.isSetPlanogram();
        if ((this_present_planogram) || (that_present_planogram)) {
            if ((!this_present_planogram) || (!that_present_planogram)) {
                return false;
            }
            if (!this.planogram.equals(that.planogram)) {
                return false;
            }
        }
        this_present_occupancyGrid = isSetOccupancyGrid();
        that_present_occupancyGrid = that.isSetOccupancyGrid();
        if ((this_present_occupancyGrid) || (that_present_occupancyGrid)) {
            if ((!this_present_occupancyGrid) || (!that_present_occupancyGrid)) {
                return false;
            }
            if (!this.occupancyGrid.equals(that.occupancyGrid)) {
                return false;
            }
        }
        this_present_regionSet = isSetRegionSet();
        that_present_regionSet = that.isSetRegionSet();
        if ((this_present_regionSet) || (that_present_regionSet)) {
            if ((!this_present_regionSet) || (!that_present_regionSet)) {
                return false;
            }
            if (!this.regionSet.equals(that.regionSet)) {
                return false;
            }
        }
        // Field 8 takes part in equality like every other field, although toString and write treat
        // it as optional.
        this_present_DEPRECATED_floorTransitionSet = isSetFloorTransitionSet();
        that_present_DEPRECATED_floorTransitionSet = that.isSetFloorTransitionSet();
        if ((this_present_DEPRECATED_floorTransitionSet) || (that_present_DEPRECATED_floorTransitionSet)) {
            if ((!this_present_DEPRECATED_floorTransitionSet) || (!that_present_DEPRECATED_floorTransitionSet)) {
                return false;
            }
            if (!this.floorTransitionSet.equals(that.floorTransitionSet)) {
                return false;
            }
        }
        this_present_wifiLog = isSetWifiLog();
        that_present_wifiLog = that.isSetWifiLog();
        if ((this_present_wifiLog) || (that_present_wifiLog)) {
            if ((!this_present_wifiLog) || (!that_present_wifiLog)) {
                return false;
            }
            if (!this.wifiLog.equals(that.wifiLog)) {
                return false;
            }
        }
        this_present_splitRssiMap = isSetSplitRssiMap();
        that_present_splitRssiMap = that.isSetSplitRssiMap();
        if ((this_present_splitRssiMap) || (that_present_splitRssiMap)) {
            if ((!this_present_splitRssiMap) || (!that_present_splitRssiMap)) {
                return false;
            }
            if (!this.splitRssiMap.equals(that.splitRssiMap)) {
                return false;
            }
        }
        this_present_magnetometerReference = isSetMagnetometerReference();
        that_present_magnetometerReference = that.isSetMagnetometerReference();
        if ((this_present_magnetometerReference) || (that_present_magnetometerReference)) {
            if ((!this_present_magnetometerReference) || (!that_present_magnetometerReference)) {
                return false;
            }
            if (!this.magnetometerReference.equals(that.magnetometerReference)) {
                return false;
            }
        }
        // Reached only when all eleven fields match, for example two fresh instances with nothing
        // set.
        return true;
    }

    /**
     * Every instance hashes to 0, so objects that isEqualTo treats as equal always share a hash
     * code; hash-based collections then keep all instances in one bucket and fall back on equals
     * for lookups.
     */
    public int hashCode() {
        int hashCode = 0;

        return hashCode;
    }

    /**
     * Orders field by field in declaration order, returning at the first non-zero result; a null
     * other raises NullPointerException from getClass.
     */
    public int compareTo(FloorConfiguration other) {
        int lastComparison;
        // Instances of different runtime classes, such as a subclass, are ordered by class name
        // before any field is compared.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        // Boolean ordering puts false before true, so an unset field sorts before a set one; for
        // example, an instance with no configurationId comes before one whose configurationId is
        // "a".
        lastComparison = Boolean.valueOf(isSetConfigurationId()).compareTo(Boolean.valueOf(other.isSetConfigurationId()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Values are compared only when both sides are set, since the presence check above has
        // already returned for a mismatch; TBaseHelper compares the two strings in
        // String.compareTo order.
        if (isSetConfigurationId()) {
            lastComparison = TBaseHelper.compareTo(this.configurationId, other.configurationId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetId()).compareTo(Boolean.valueOf(other.isSetId()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetId()) {
            lastComparison = TBaseHelper.compareTo(this.id, other.id);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetDescription()).compareTo(Boolean.valueOf(other.isSetDescription()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDescription()) {
            lastComparison = TBaseHelper.compareTo(this.description, other.description);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetShortDescription()).compareTo(Boolean.valueOf(other.isSetShortDescription()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetShortDescription()) {
            lastComparison = TBaseHelper.compareTo(this.shortDescription, other.shortDescription);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetPlanogram()).compareTo(Boolean.valueOf(other.isSetPlanogram()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetPlanogram()) {
            lastComparison = TBaseHelper.compareTo(this.planogram, other.planogram);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetOccupancyGrid()).compareTo(Boolean.valueOf(other.isSetOccupancyGrid()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetOccupancyGrid()) {
            lastComparison = TBaseHelper.compareTo(this.occupancyGrid, other.occupancyGrid);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetRegionSet()).compareTo(Boolean.valueOf(other.isSetRegionSet()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetRegionSet()) {
            lastComparison = TBaseHelper.compareTo(this.regionSet, other.regionSet);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetFloorTransitionSet()).compareTo(Boolean.valueOf(other.isSetFloorTransitionSet()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetFloorTransitionSet()) {
            lastComparison = TBaseHelper.compareTo(this.floorTransitionSet, other.floorTransitionSet);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetWifiLog()).compareTo(Boolean.valueOf(other.isSetWifiLog()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetWifiLog()) {
            lastComparison = TBaseHelper.compareTo(this.wifiLog, other.wifiLog);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetSplitRssiMap()).compareTo(Boolean.valueOf(other.isSetSplitRssiMap()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetSplitRssiMap()) {
            lastComparison = TBaseHelper.compareTo(this.splitRssiMap, other.splitRssiMap);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // The last field is compared; when it ties too, the method returns 0, which agrees with
        // isEqualTo returning true.
        lastComparison = Boolean.valueOf(isSetMagnetometerReference()).compareTo(Boolean.valueOf(other.isSetMagnetometerReference()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetMagnetometerReference()) {
            lastComparison = TBaseHelper.compareTo(this.magnetometerReference, other.magnetometerReference);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Delegates to the enum's switch, so unknown ids come back as null instead of raising an
     * exception.
     */
    public FloorConfigurationField fieldForId(int fieldId) {
        return FloorConfigurationField.findByThriftId(fieldId);
    }

    /**
     * Reads fields until the stop marker and assigns only those that arrive; fields missing from
     * the input keep whatever value this instance already held.
     */
    public void read(TProtocol iprot)
            throws TException {
        iprot.readStructBegin();
        while (true) {
            // Each loop step reads one field header, which supplies the field's type and numeric
            // id.
            TField field = iprot.readFieldBegin();
            // Type 0 is the Thrift stop marker that write emits through writeFieldStop, so it ends
            // the loop.
            if (field.type == 0) {
                break;
            }
            // Fields are matched by numeric id, not by name, so the order in which they arrive on
            // the wire does not matter.
            switch (field.id) {
                case 1:
                    // A known id that arrives with a non-string type is skipped rather than read,
                    // so the stream stays aligned and that field keeps its prior value.
                    if (field.type == 11) {
                        this.configurationId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        this.id = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 11) {
                        this.description = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == 11) {
                        this.shortDescription = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == 11) {
                        this.planogram = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == 11) {
                        this.occupancyGrid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == 11) {
                        this.regionSet = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == 11) {
                        this.floorTransitionSet = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == 11) {
                        this.wifiLog = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 10:
                    if (field.type == 11) {
                        this.splitRssiMap = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 11:
                    if (field.type == 11) {
                        this.magnetometerReference = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Ids outside 1 to 11 are skipped, letting this class read data that carries
                // fields it does not know.
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
            // Must follow every field, whether it was read or skipped, to keep the protocol's
            // framing balanced.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        // Runs after the whole struct is consumed; validate is empty, so any combination of
        // present and missing fields is accepted.
        validate();
    }

    /**
     * Writes the set fields in id order, then the stop marker that read uses to end its loop.
     */
    public void write(TProtocol oprot)
            throws TException {
        // Runs before any output, so a check added to validate later would reject the struct
        // before anything reaches the protocol.
        validate();

        // writeStructBegin must come before any field, and writeStructEnd must follow
        // writeFieldStop, to keep the protocol's framing balanced.
        oprot.writeStructBegin(STRUCT_DESC);
        // Null fields are omitted, so a reader sees them as absent and keeps its own prior value
        // for each.
        if (this.configurationId != null) {
            oprot.writeFieldBegin(CONFIGURATION_ID_FIELD_DESC);
            oprot.writeString(this.configurationId);
            oprot.writeFieldEnd();
        }
        if (this.id != null) {
            oprot.writeFieldBegin(ID_FIELD_DESC);
            oprot.writeString(this.id);
            oprot.writeFieldEnd();
        }
        if (this.description != null) {
            oprot.writeFieldBegin(DESCRIPTION_FIELD_DESC);
            oprot.writeString(this.description);
            oprot.writeFieldEnd();
        }
        // Field 4 is marked optional in the metadata; since isSet is the same null test, it is
        // written under the same condition as the other fields.
        if ((this.shortDescription != null) && (isSetShortDescription())) {
            oprot.writeFieldBegin(SHORT_DESCRIPTION_FIELD_DESC);
            oprot.writeString(this.shortDescription);
            oprot.writeFieldEnd();
        }
        if (this.planogram != null) {
            oprot.writeFieldBegin(PLANOGRAM_FIELD_DESC);
            oprot.writeString(this.planogram);
            oprot.writeFieldEnd();
        }
        if (this.occupancyGrid != null) {
            oprot.writeFieldBegin(OCCUPANCY_GRID_FIELD_DESC);
            oprot.writeString(this.occupancyGrid);
            oprot.writeFieldEnd();
        }
        if (this.regionSet != null) {
            oprot.writeFieldBegin(REGION_SET_FIELD_DESC);
            oprot.writeString(this.regionSet);
            oprot.writeFieldEnd();
        }
        // Field 8 is the other field marked optional, and it follows the same rule as field 4.
        if ((this.floorTransitionSet != null) && (isSetFloorTransitionSet())) {
            oprot.writeFieldBegin(DEPRECATED_FLOOR_TRANSITION_SET_FIELD_DESC);
            oprot.writeString(this.floorTransitionSet);
            oprot.writeFieldEnd();
        }
        if (this.wifiLog != null) {
            oprot.writeFieldBegin(WIFI_LOG_FIELD_DESC);
            oprot.writeString(this.wifiLog);
            oprot.writeFieldEnd();
        }
        if (this.splitRssiMap != null) {
            oprot.writeFieldBegin(SPLIT_RSSI_MAP_FIELD_DESC);
            oprot.writeString(this.splitRssiMap);
            oprot.writeFieldEnd();
        }
        if (this.magnetometerReference != null) {
            oprot.writeFieldBegin(MAGNETOMETER_REFERENCE_FIELD_DESC);
            oprot.writeString(this.magnetometerReference);
            oprot.writeFieldEnd();
        }
        // Ends the field list with type 0, the value read checks for to leave its loop.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Prints the fields as name:value pairs in id order and writes raw values straight into the
     * output; shortDescription and DEPRECATED_floorTransitionSet appear only when set, while every
     * other field prints "null" when unset.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("FloorConfiguration(");
        // Tracks whether a separator is needed; after the first field it is always false, so every
        // later field gets a leading ", ".
        boolean first = true;

        sb.append("configurationId:");
        if (this.configurationId == null) {
            sb.append("null");
        } else {
            sb.append(this.configurationId);
        }
        // The first field is printed unconditionally, so the comma test that follows always adds a
        // separator before id.
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("id:");
        if (this.id == null) {
            sb.append("null");
        } else {
            sb.append(this.id);
        }
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("description:");
        if (this.description == null) {
            sb.append("null");
        } else {
            sb.append(this.description);
        }
        first = false;
        // When shortDescription is unset, this whole block is skipped and first is already false,
        // so the comma before planogram still appears, giving for example "description:null,
        // planogram:null".
        if (isSetShortDescription()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("shortDescription:");
            if (this.shortDescription == null) {
                sb.append("null");
            } else {
                sb.append(this.shortDescription);
            }
            first = false;
        }
        if (!first) {
            sb.append(", ");
        }
        sb.append("planogram:");
        if (this.planogram == null) {
            sb.append("null");
        } else {
            sb.append(this.planogram);
        }
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("occupancyGrid:");
        if (this.occupancyGrid == null) {
            sb.append("null");
        } else {
            sb.append(this.occupancyGrid);
        }
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("regionSet:");
        if (this.regionSet == null) {
            sb.append("null");
        } else {
            sb.append(this.regionSet);
        }
        first = false;
        // The field prints under its wire name DEPRECATED_floorTransitionSet, and it is skipped
        // entirely when unset.
        if (isSetFloorTransitionSet()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("DEPRECATED_floorTransitionSet:");
            if (this.floorTransitionSet == null) {
                sb.append("null");
            } else {
                sb.append(this.floorTransitionSet);
            }
            first = false;
        }
        if (!first) {
            sb.append(", ");
        }
        sb.append("wifiLog:");
        if (this.wifiLog == null) {
            sb.append("null");
        } else {
            sb.append(this.wifiLog);
        }
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("splitRssiMap:");
        if (this.splitRssiMap == null) {
            sb.append("null");
        } else {
            sb.append(this.splitRssiMap);
        }
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("magnetometerReference:");
        if (this.magnetometerReference == null) {
            sb.append("null");
        } else {
            sb.append(this.magnetometerReference);
        }
        // With nothing set, the result is "FloorConfiguration(configurationId:null, id:null,
        // description:null, planogram:null, occupancyGrid:null, regionSet:null, wifiLog:null,
        // splitRssiMap:null, magnetometerReference:null)".
        sb.append(")");
        return sb.toString();
    }

    /**
     * Contains no checks, so read and write accept any mix of null and non-null fields.
     */
    public void validate() throws TException {
    }

    static {
        // Raw EnumMap keyed by the field enum, filled here and then wrapped unmodifiable; one
        // entry per constant, each with the wire name, a requirement code and value type 11.
        Map tmpMap =
                new EnumMap(FloorConfigurationField.class);
        tmpMap.put(FloorConfigurationField.CONFIGURATION_ID, new FieldMetaData("configurationId", (byte) 3,
                new FieldValueMetaData((byte) 11)));
        tmpMap.put(FloorConfigurationField.ID, new FieldMetaData("id", (byte) 3,
                new FieldValueMetaData((byte) 11)));
        tmpMap.put(FloorConfigurationField.DESCRIPTION, new FieldMetaData("description", (byte) 3,
                new FieldValueMetaData((byte) 11)));
        // Requirement 2 is Thrift's optional marker, while the other fields carry 3, the default
        // marker; the two optional fields, 4 and 8, are the ones toString omits when unset.
        tmpMap.put(FloorConfigurationField.SHORT_DESCRIPTION, new FieldMetaData("shortDescription", (byte) 2,
                new FieldValueMetaData((byte) 11)));
        tmpMap.put(FloorConfigurationField.PLANOGRAM, new FieldMetaData("planogram", (byte) 3,
                new FieldValueMetaData((byte) 11)));
        tmpMap.put(FloorConfigurationField.OCCUPANCY_GRID, new FieldMetaData("occupancyGrid", (byte) 3,
                new FieldValueMetaData((byte) 11)));
        tmpMap.put(FloorConfigurationField.REGION_SET, new FieldMetaData("regionSet", (byte) 3,
                new FieldValueMetaData((byte) 11)));
        // Field 8 is the second field registered as optional, under its DEPRECATED wire name.
        tmpMap.put(FloorConfigurationField.DEPRECATED_FLOOR_TRANSITION_SET,
                new FieldMetaData("DEPRECATED_floorTransitionSet",
                        (byte) 2, new FieldValueMetaData((byte) 11)));
        tmpMap.put(FloorConfigurationField.WIFI_LOG, new FieldMetaData("wifiLog",
                (byte) 3, new FieldValueMetaData((byte) 11)));
        tmpMap.put(FloorConfigurationField.SPLIT_RSSI_MAP, new FieldMetaData("splitRssiMap",
                (byte) 3, new FieldValueMetaData((byte) 11)));
        tmpMap.put(FloorConfigurationField.MAGNETOMETER_REFERENCE, new FieldMetaData("magnetometerReference",
                (byte) 3, new FieldValueMetaData((byte) 11)));

        // Wrapped unmodifiable before it is published, so the public static map cannot be altered
        // after class initialization.
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the map under this class in Thrift's global metadata registry, so
        // FieldMetaData can supply field details for FloorConfiguration to generic code.
        FieldMetaData.addStructMetaDataMap(FloorConfiguration.class, metaDataMap);
    }

    /**
     * One constant per field, each pairing the numeric wire id with the wire name; TBase methods
     * use it to address fields without reflection.
     */
    public enum FloorConfigurationField implements TFieldIdEnum {
        CONFIGURATION_ID((short) 1, "configurationId"),
        ID((short) 2, "id"),
        DESCRIPTION((short) 3, "description"),
        SHORT_DESCRIPTION((short) 4, "shortDescription"),
        PLANOGRAM((short) 5, "planogram"),
        OCCUPANCY_GRID((short) 6, "occupancyGrid"),
        REGION_SET((short) 7, "regionSet"),
        DEPRECATED_FLOOR_TRANSITION_SET((short) 8, "DEPRECATED_floorTransitionSet"),
        WIFI_LOG((short) 9, "wifiLog"),
        SPLIT_RSSI_MAP((short) 10, "splitRssiMap"),
        MAGNETOMETER_REFERENCE((short) 11, "magnetometerReference");

        /**
         * Maps each wire name, including the DEPRECATED-prefixed one, to its constant; it is
         * filled once when the enum class initializes.
         */
        private static final Map<String, FloorConfigurationField> BY_NAME =
                new HashMap();
        private final short thriftId;
        private final String fieldName;

        static {
            // Runs after all constants are constructed, so every one of the eleven is present in
            // the map.
            for (FloorConfigurationField field : EnumSet.allOf(FloorConfigurationField.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        FloorConfigurationField(short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        /**
         * Maps a numeric wire id to its constant with a switch, independent of BY_NAME; for
         * example, 9 gives WIFI_LOG.
         */
        public static FloorConfigurationField findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return CONFIGURATION_ID;
                case 2:
                    return ID;
                case 3:
                    return DESCRIPTION;
                case 4:
                    return SHORT_DESCRIPTION;
                case 5:
                    return PLANOGRAM;
                case 6:
                    return OCCUPANCY_GRID;
                case 7:
                    return REGION_SET;
                case 8:
                    return DEPRECATED_FLOOR_TRANSITION_SET;
                case 9:
                    return WIFI_LOG;
                case 10:
                    return SPLIT_RSSI_MAP;
                case 11:
                    return MAGNETOMETER_REFERENCE;
            }
            // Any id not listed, such as 0 or 12, yields null, so callers of fieldForId must
            // handle a null result.
            return null;
        }

        public short getThriftFieldId() {
            return this.thriftId;
        }

        public String getFieldName() {
            return this.fieldName;
        }
    }
}
