/*
 * Holds one pose estimate (a Point2d and LatLon position, three headings, a walking state, a floor
 * id, accuracy radius, gain, on-floor probability and two deprecated floor fields) and moves it to
 * and from a Thrift TProtocol. Object-typed fields count as present when non-null. The seven
 * primitive fields each carry a presence bit in __isset_bitfield, which their setters raise and
 * their clear methods drop. read fills fields by wire id in any order and skips unknown or
 * mistyped ones, and write emits them in ascending id order. Equality, ordering, copying and the
 * generic field accessors all dispatch through the nested Field enum.
 */
package com.daltato.pose;

import com.daltato.geo.magnetic.WalkingState;
import com.daltato.datarun.model.LatLon;
import com.daltato.datarun.model.Point2d;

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
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift struct holding the estimated position, headings, floor and accuracy of a user.
 */
public class PoseEstimate implements Serializable, Cloneable, TBase<PoseEstimate, PoseEstimate.Field> {
    /**
     * Struct descriptor handed to writeStructBegin. Each TField below pairs a wire name, a wire
     * type and a field id, and read matches incoming fields on the numeric id alone, not on the
     * name or the declaration order.
     */
    private static final TStruct STRUCT_DESC = new TStruct("PoseEstimate");
    private static final TField USER_POSITION_FIELD_DESC = new TField("userPosition", TType.STRUCT, (short) 1);
    /**
     * latLonPosition carries id 10 although it is declared second, so write places it after
     * accuracyRadius (id 9) to keep the ids ascending.
     */
    private static final TField LAT_LON_POSITION_FIELD_DESC = new TField("latLonPosition", TType.STRUCT, (short) 10);
    private static final TField USER_HEADING_FIELD_DESC = new TField("userHeading", TType.DOUBLE, (short) 2);
    private static final TField SCREEN_HEADING_FIELD_DESC = new TField("screenHeading", TType.DOUBLE, (short) 3);
    private static final TField WALKING_FIELD_DESC = new TField("walking", TType.I32, (short) 4);
    private static final TField MEASURED_HEADING_FIELD_DESC = new TField("measuredHeading", TType.DOUBLE, (short) 5);
    private static final TField FLOOR_ID_FIELD_DESC = new TField("floorId", TType.STRING, (short) 6);
    private static final TField ACCURACY_RADIUS_FIELD_DESC = new TField("accuracyRadius", TType.DOUBLE, (short) 9);
    private static final TField GAIN_DBM_FIELD_DESC = new TField("gainDbm", TType.DOUBLE, (short) 11);
    private static final TField ON_FLOOR_PROBABILITY_FIELD_DESC = new TField("onFloorProbability", TType.DOUBLE,
            (short) 12);
    /**
     * The two deprecated descriptors hold ids 7 and 8, which puts them between floorId (6) and
     * accuracyRadius (9) on the wire.
     */
    private static final TField DEPRECATED_FLOOR_INDEX_FIELD_DESC = new TField("DEPRECATED_floorIndex", TType.I32,
            (short) 7);
    private static final TField DEPRECATED_FLOORPLAN_ID_FIELD_DESC = new TField("DEPRECATED_floorplanId", TType.STRING,
            (short) 8);
    /**
     * One presence bit for each primitive field, indexed by the __*_ISSET_ID constants 0 to 6.
     * Object-typed fields get no bit because null already marks them absent.
     */
    private BitSet __isset_bitfield = new BitSet(7);

    /**
     * Null means absent: hasUserPosition, isEqualTo, compareTo and write all test this field for
     * null rather than a bit.
     */
    public Point2d userPosition;

    public LatLon latLonPosition;

    /**
     * A stored 0.0 can only be told apart from "never set" through isSetUserHeading. write sends
     * the value whether or not the bit is set.
     */
    public double userHeading;

    public double screenHeading;

    /**
     * Goes on the wire as the I32 from getValue and is rebuilt on read through
     * WalkingState.fromValue. Null means absent.
     */
    public WalkingState walking;

    /**
     * Presence is tracked by bit 2 of __isset_bitfield. Like the other non-deprecated doubles,
     * write sends it even when that bit is clear.
     */
    public double measuredHeading;

    /**
     * ID of floor.
     */
    public String floorId;

    /**
     * Presence is tracked by bit 3. It has wire id 9 and is written after the two deprecated
     * fields.
     */
    public double accuracyRadius;

    /**
     * Presence is tracked by bit 4. It has wire id 11, so it is written after latLonPosition.
     */
    public double gainDbm;

    /**
     * Presence is tracked by bit 5. It has the highest wire id (12), so it is the last field write
     * emits before the stop marker.
     */
    public double onFloorProbability;

    /**
     * DEPRECATED
     * Index of floor.
     */
    public int deprecatedFloorIndex;

    /**
     * DEPRECATED
     * ID of the floorplan.
     */
    public String deprecatedFloorplanId;

    /**
     * The set of fields this struct contains, along with convenience methods
     * for finding and manipulating them.
     */
    public enum Field implements TFieldIdEnum {
        /**
         * The constants are listed in the order that isEqualTo, compareTo and toString walk the
         * fields. Their numeric ids, not their positions, give each field its identity on the
         * wire.
         */
        USER_POSITION((short) 1, "userPosition"),
        LAT_LON_POSITION((short) 10, "latLonPosition"),
        USER_HEADING((short) 2, "userHeading"),
        SCREEN_HEADING((short) 3, "screenHeading"),
        WALKING((short) 4, "walking"),
        MEASURED_HEADING((short) 5, "measuredHeading"),
        /**
         * ID of floor.
         */
        FLOOR_ID((short) 6, "floorId"),
        ACCURACY_RADIUS((short) 9, "accuracyRadius"),
        GAIN_DBM((short) 11, "gainDbm"),
        ON_FLOOR_PROBABILITY((short) 12, "onFloorProbability"),
        /**
         * DEPRECATED
         * Index of floor.
         */
        DEPRECATED_FLOOR_INDEX((short) 7, "DEPRECATED_floorIndex"),
        /**
         * DEPRECATED
         * ID of the floorplan.
         */
        DEPRECATED_FLOORPLAN_ID((short) 8, "DEPRECATED_floorplanId");

        /**
         * Keys are the wire names passed to each constant, such as "DEPRECATED_floorIndex", not
         * the Java field names such as deprecatedFloorIndex.
         */
        private static final Map<String, Field> BY_NAME = new HashMap<String, Field>();
        static {
            // Filled once when the enum class initialises, with one entry per constant. Because
            // the twelve names are distinct, no entry overwrites another.
            for (Field field : EnumSet.allOf(Field.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        /**
         * Find the Field constant that matches fieldId, or null if its not
         * found.
         */
        public static Field findByThriftId(int fieldId) {
            // Maps a wire id straight to its constant. Any id outside 1 to 12 falls to default, so
            // findByThriftId(13) returns null.
            switch (fieldId) {
            case 1: // USER_POSITION
                return USER_POSITION;
            case 10: // LAT_LON_POSITION
                return LAT_LON_POSITION;
            case 2: // USER_HEADING
                return USER_HEADING;
            case 3: // SCREEN_HEADING
                return SCREEN_HEADING;
            case 4: // WALKING
                return WALKING;
            case 5: // MEASURED_HEADING
                return MEASURED_HEADING;
            case 6: // FLOOR_ID
                return FLOOR_ID;
            case 9: // ACCURACY_RADIUS
                return ACCURACY_RADIUS;
            case 11: // GAIN_DBM
                return GAIN_DBM;
            case 12: // ON_FLOOR_PROBABILITY
                return ON_FLOOR_PROBABILITY;
            case 7: // DEPRECATED_FLOOR_INDEX
                return DEPRECATED_FLOOR_INDEX;
            case 8: // DEPRECATED_FLOORPLAN_ID
                return DEPRECATED_FLOORPLAN_ID;
            default:
                return null;
            }
        }

        /**
         * The id write uses for this field and read switches on. Changing it breaks compatibility
         * with data already written.
         */
        private final short thriftId;
        /**
         * Wire name of the field, also used as the key in BY_NAME.
         */
        private final String fieldName;

        private Field(short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        @Override
        public short getThriftFieldId() {
            return thriftId;
        }

        @Override
        public String getFieldName() {
            return fieldName;
        }
    }

    // isset id assignments
    private static final int __USERHEADING_ISSET_ID = 0;
    /**
     * Each constant names one bit in __isset_bitfield. Giving two fields the same index would make
     * them share presence, so setting one would mark the other as set too.
     */
    private static final int __SCREENHEADING_ISSET_ID = 1;
    private static final int __MEASUREDHEADING_ISSET_ID = 2;
    private static final int __ACCURACYRADIUS_ISSET_ID = 3;
    private static final int __GAINDBM_ISSET_ID = 4;
    private static final int __ONFLOORPROBABILITY_ISSET_ID = 5;
    private static final int __DEPRECATEDFLOORINDEX_ISSET_ID = 6;
    /**
     * Read-only map from every Field to its name, requirement type and value type, published for
     * Thrift code that inspects structs generically.
     */
    public static final Map<Field, FieldMetaData> FIELD_METADATA_MAP;
    static {
        // An EnumMap keyed by Field holds one slot per constant, so each put below fills exactly
        // one field's entry.
        Map<Field, FieldMetaData> tmpMap = new EnumMap<Field, FieldMetaData>(Field.class);
        // Struct-valued fields record their Java class, Point2d here and LatLon for
        // latLonPosition, so generic code knows which struct type to expect.
        tmpMap.put(Field.USER_POSITION, new FieldMetaData("userPosition", TFieldRequirementType.DEFAULT,
                new StructMetaData(TType.STRUCT, Point2d.class)));
        tmpMap.put(Field.LAT_LON_POSITION, new FieldMetaData("latLonPosition", TFieldRequirementType.DEFAULT, new StructMetaData(TType.STRUCT, LatLon.class)));
        tmpMap.put(Field.USER_HEADING, new FieldMetaData("userHeading", TFieldRequirementType.DEFAULT,
                new FieldValueMetaData(TType.DOUBLE)));
        tmpMap.put(Field.SCREEN_HEADING, new FieldMetaData("screenHeading", TFieldRequirementType.DEFAULT,
                new FieldValueMetaData(TType.DOUBLE)));
        // walking is described as an enum of WalkingState, matching the I32 encoding that read and
        // write use for it.
        tmpMap.put(Field.WALKING, new FieldMetaData("walking", TFieldRequirementType.DEFAULT,
                new EnumMetaData(TType.ENUM, WalkingState.class)));
        tmpMap.put(Field.MEASURED_HEADING, new FieldMetaData("measuredHeading", TFieldRequirementType.DEFAULT,
                new FieldValueMetaData(TType.DOUBLE)));
        tmpMap.put(Field.FLOOR_ID, new FieldMetaData("floorId", TFieldRequirementType.DEFAULT,
                new FieldValueMetaData(TType.STRING)));
        tmpMap.put(Field.ACCURACY_RADIUS, new FieldMetaData("accuracyRadius", TFieldRequirementType.DEFAULT,
                new FieldValueMetaData(TType.DOUBLE)));
        tmpMap.put(Field.GAIN_DBM, new FieldMetaData("gainDbm", TFieldRequirementType.DEFAULT,
                new FieldValueMetaData(TType.DOUBLE)));
        tmpMap.put(Field.ON_FLOOR_PROBABILITY, new FieldMetaData("onFloorProbability", TFieldRequirementType.DEFAULT,
                new FieldValueMetaData(TType.DOUBLE)));
        // Only the two deprecated fields are OPTIONAL, and write follows this: it emits them only
        // when present, while it always emits the DEFAULT primitive fields.
        tmpMap.put(Field.DEPRECATED_FLOOR_INDEX,
                new FieldMetaData("DEPRECATED_floorIndex", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(
                        TType.I32)));
        tmpMap.put(Field.DEPRECATED_FLOORPLAN_ID, new FieldMetaData("DEPRECATED_floorplanId",
                TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
        // Wrapped as unmodifiable before being published, so later puts from outside throw instead
        // of altering the shared metadata.
        FIELD_METADATA_MAP = Collections.unmodifiableMap(tmpMap);
        // Registers the map with Thrift's FieldMetaData registry under PoseEstimate.class, so
        // tools holding only the class can look up its fields.
        FieldMetaData.addStructMetaDataMap(PoseEstimate.class, FIELD_METADATA_MAP);
    }

    /**
     * Leaves every object field null, every primitive zero and every presence bit clear. A read
     * into a fresh instance starts from this state.
     */
    public PoseEstimate() {
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public PoseEstimate(PoseEstimate other) {
        // Clearing and then OR-ing in the other bitfield gives this object exactly the other's
        // presence bits, including bits for fields whose values were never set.
        __isset_bitfield.clear();
        __isset_bitfield.or(other.__isset_bitfield);
        if (other.hasUserPosition()) {
            // A new Point2d is built from the other's, so later changes to this copy's position
            // object do not reach through to other's field.
            this.userPosition = new Point2d(other.userPosition);
        }
        if (other.hasLatLonPosition()) {
            this.latLonPosition = new LatLon(other.latLonPosition);
        }
        // Primitive values are copied whatever their bits say. Their presence was already carried
        // over by the bitfield copy above.
        this.userHeading = other.userHeading;
        this.screenHeading = other.screenHeading;
        if (other.isSetWalking()) {
            // walking and the String fields are assigned by reference. Strings are immutable, so
            // sharing them between the two objects has no visible effect.
            this.walking = other.walking;
        }
        this.measuredHeading = other.measuredHeading;
        if (other.isSetFloorId()) {
            this.floorId = other.floorId;
        }
        this.accuracyRadius = other.accuracyRadius;
        this.gainDbm = other.gainDbm;
        this.onFloorProbability = other.onFloorProbability;
        this.deprecatedFloorIndex = other.deprecatedFloorIndex;
        if (other.isSetDeprecatedFloorplanId()) {
            this.deprecatedFloorplanId = other.deprecatedFloorplanId;
        }
    }

    @Override
    public PoseEstimate deepCopy() {
        // Delegates to the copy constructor, so the copy gets its own Point2d and LatLon instances
        // and the same presence bits.
        return new PoseEstimate(this);
    }

    @Override
    public void clear() {
        // Puts every field back to its default and drops every presence bit, leaving the object in
        // the same state as after the no-arg constructor.
        this.userPosition = null;
        this.latLonPosition = null;
        // For primitive fields the bit is dropped and the value is zeroed, unlike clearUserHeading
        // and its siblings, which only drop the bit.
        setUserHeadingIsSet(false);
        this.userHeading = 0d;
        setScreenHeadingIsSet(false);
        this.screenHeading = 0d;
        this.walking = null;
        setMeasuredHeadingIsSet(false);
        this.measuredHeading = 0d;
        this.floorId = null;
        setAccuracyRadiusIsSet(false);
        this.accuracyRadius = 0d;
        setGainDbmIsSet(false);
        this.gainDbm = 0d;
        setOnFloorProbabilityIsSet(false);
        this.onFloorProbability = 0d;
        setDeprecatedFloorIndexIsSet(false);
        this.deprecatedFloorIndex = 0;
        this.deprecatedFloorplanId = null;
    }

    public Point2d getUserPosition() {
        return this.userPosition;
    }

    /**
     * Returns this so setters can be chained. Passing null has the same effect as
     * clearUserPosition.
     */
    public PoseEstimate setUserPosition(Point2d userPosition) {
        this.userPosition = userPosition;
        return this;
    }

    public void clearUserPosition() {
        this.userPosition = null;
    }

    /**
     * Returns true if field userPosition is set (has been assigned a value) and false otherwise
     */
    public boolean hasUserPosition() {
        return this.userPosition != null;
    }

    public LatLon getLatLonPosition() {
        return this.latLonPosition;
    }

    /**
     * Returns this for chaining. A null argument leaves the field absent, because
     * hasLatLonPosition tests for null.
     */
    public PoseEstimate setLatLonPosition(LatLon latLonPosition) {
        this.latLonPosition = latLonPosition;
        return this;
    }

    public void clearLatLonPosition() {
        this.latLonPosition = null;
    }

    /**
     * Returns true if field latLonPosition is set (has been assigned a value) and false otherwise
     */
    public boolean hasLatLonPosition() {
        return this.latLonPosition != null;
    }

    public double getUserHeading() {
        return this.userHeading;
    }

    /**
     * Stores the value and then raises bit 0, so isSetUserHeading turns true even when the value
     * is 0.0.
     */
    public PoseEstimate setUserHeading(double userHeading) {
        this.userHeading = userHeading;
        setUserHeadingIsSet(true);
        return this;
    }

    /**
     * Drops only the presence bit and keeps the stored number. For example, after
     * setUserHeading(90.0) and then clearUserHeading(), isSetUserHeading is false but
     * getUserHeading still returns 90.0, and write still sends 90.0.
     */
    public void clearUserHeading() {
        __isset_bitfield.clear(__USERHEADING_ISSET_ID);
    }

    /**
     * Returns true if field userHeading is set (has been assigned a value) and false otherwise
     */
    public boolean isSetUserHeading() {
        return __isset_bitfield.get(__USERHEADING_ISSET_ID);
    }

    /**
     * Lets callers raise or drop the bit without touching the value. clear() and read both rely on
     * it.
     */
    public void setUserHeadingIsSet(boolean value) {
        __isset_bitfield.set(__USERHEADING_ISSET_ID, value);
    }

    public double getScreenHeading() {
        return this.screenHeading;
    }

    public PoseEstimate setScreenHeading(double screenHeading) {
        this.screenHeading = screenHeading;
        setScreenHeadingIsSet(true);
        return this;
    }

    public void clearScreenHeading() {
        __isset_bitfield.clear(__SCREENHEADING_ISSET_ID);
    }

    /**
     * Returns true if field screenHeading is set (has been assigned a value) and false otherwise
     */
    public boolean isSetScreenHeading() {
        return __isset_bitfield.get(__SCREENHEADING_ISSET_ID);
    }

    public void setScreenHeadingIsSet(boolean value) {
        __isset_bitfield.set(__SCREENHEADING_ISSET_ID, value);
    }

    public WalkingState getWalking() {
        return this.walking;
    }

    /**
     * Returns this for chaining. Null makes walking absent, and write then omits field 4.
     */
    public PoseEstimate setWalking(WalkingState walking) {
        this.walking = walking;
        return this;
    }

    public void clearWalking() {
        this.walking = null;
    }

    /**
     * Returns true if field walking is set (has been assigned a value) and false otherwise
     */
    public boolean isSetWalking() {
        return this.walking != null;
    }

    public double getMeasuredHeading() {
        return this.measuredHeading;
    }

    public PoseEstimate setMeasuredHeading(double measuredHeading) {
        this.measuredHeading = measuredHeading;
        setMeasuredHeadingIsSet(true);
        return this;
    }

    public void clearMeasuredHeading() {
        __isset_bitfield.clear(__MEASUREDHEADING_ISSET_ID);
    }

    /**
     * Returns true if field measuredHeading is set (has been assigned a value) and false otherwise
     */
    public boolean isSetMeasuredHeading() {
        return __isset_bitfield.get(__MEASUREDHEADING_ISSET_ID);
    }

    public void setMeasuredHeadingIsSet(boolean value) {
        __isset_bitfield.set(__MEASUREDHEADING_ISSET_ID, value);
    }

    /**
     * ID of floor.
     */
    public String getFloorId() {
        return this.floorId;
    }

    /**
     * ID of floor.
     */
    public PoseEstimate setFloorId(String floorId) {
        // Passing null has the same effect as clearFloorId, because presence is the null check in
        // isSetFloorId.
        this.floorId = floorId;
        return this;
    }

    public void clearFloorId() {
        this.floorId = null;
    }

    /**
     * Returns true if field floorId is set (has been assigned a value) and false otherwise
     */
    public boolean isSetFloorId() {
        return this.floorId != null;
    }

    public double getAccuracyRadius() {
        return this.accuracyRadius;
    }

    public PoseEstimate setAccuracyRadius(double accuracyRadius) {
        this.accuracyRadius = accuracyRadius;
        setAccuracyRadiusIsSet(true);
        return this;
    }

    public void clearAccuracyRadius() {
        __isset_bitfield.clear(__ACCURACYRADIUS_ISSET_ID);
    }

    /**
     * Returns true if field accuracyRadius is set (has been assigned a value) and false otherwise
     */
    public boolean isSetAccuracyRadius() {
        return __isset_bitfield.get(__ACCURACYRADIUS_ISSET_ID);
    }

    public void setAccuracyRadiusIsSet(boolean value) {
        __isset_bitfield.set(__ACCURACYRADIUS_ISSET_ID, value);
    }

    public double getGainDbm() {
        return this.gainDbm;
    }

    public PoseEstimate setGainDbm(double gainDbm) {
        this.gainDbm = gainDbm;
        setGainDbmIsSet(true);
        return this;
    }

    public void clearGainDbm() {
        __isset_bitfield.clear(__GAINDBM_ISSET_ID);
    }

    /**
     * Returns true if field gainDbm is set (has been assigned a value) and false otherwise
     */
    public boolean isSetGainDbm() {
        return __isset_bitfield.get(__GAINDBM_ISSET_ID);
    }

    public void setGainDbmIsSet(boolean value) {
        __isset_bitfield.set(__GAINDBM_ISSET_ID, value);
    }

    public double getOnFloorProbability() {
        return this.onFloorProbability;
    }

    public PoseEstimate setOnFloorProbability(double onFloorProbability) {
        this.onFloorProbability = onFloorProbability;
        setOnFloorProbabilityIsSet(true);
        return this;
    }

    public void clearOnFloorProbability() {
        __isset_bitfield.clear(__ONFLOORPROBABILITY_ISSET_ID);
    }

    /**
     * Returns true if field onFloorProbability is set (has been assigned a value) and false otherwise
     */
    public boolean isSetOnFloorProbability() {
        return __isset_bitfield.get(__ONFLOORPROBABILITY_ISSET_ID);
    }

    public void setOnFloorProbabilityIsSet(boolean value) {
        __isset_bitfield.set(__ONFLOORPROBABILITY_ISSET_ID, value);
    }

    /**
     * DEPRECATED
     * Index of floor.
     */
    public int getDeprecatedFloorIndex() {
        return this.deprecatedFloorIndex;
    }

    /**
     * DEPRECATED
     * Index of floor.
     */
    public PoseEstimate setDeprecatedFloorIndex(int deprecatedFloorIndex) {
        // This setter is the only way outside read to raise bit 6, and write emits field 7 only
        // when bit 6 is set.
        this.deprecatedFloorIndex = deprecatedFloorIndex;
        setDeprecatedFloorIndexIsSet(true);
        return this;
    }

    public void clearDeprecatedFloorIndex() {
        // Dropping this bit also stops write from emitting field 7 and hides the field from
        // toString, although deprecatedFloorIndex keeps its number.
        __isset_bitfield.clear(__DEPRECATEDFLOORINDEX_ISSET_ID);
    }

    /**
     * Returns true if field DEPRECATED_floorIndex is set (has been assigned a value) and false otherwise
     */
    public boolean isSetDeprecatedFloorIndex() {
        return __isset_bitfield.get(__DEPRECATEDFLOORINDEX_ISSET_ID);
    }

    public void setDeprecatedFloorIndexIsSet(boolean value) {
        __isset_bitfield.set(__DEPRECATEDFLOORINDEX_ISSET_ID, value);
    }

    /**
     * DEPRECATED
     * ID of the floorplan.
     */
    public String getDeprecatedFloorplanId() {
        return this.deprecatedFloorplanId;
    }

    /**
     * DEPRECATED
     * ID of the floorplan.
     */
    public PoseEstimate setDeprecatedFloorplanId(String deprecatedFloorplanId) {
        // A non-null value is enough for write to emit field 8. Null removes the field from the
        // wire.
        this.deprecatedFloorplanId = deprecatedFloorplanId;
        return this;
    }

    public void clearDeprecatedFloorplanId() {
        this.deprecatedFloorplanId = null;
    }

    /**
     * Returns true if field DEPRECATED_floorplanId is set (has been assigned a value) and false otherwise
     */
    public boolean isSetDeprecatedFloorplanId() {
        return this.deprecatedFloorplanId != null;
    }

    @Override
    public void setFieldValue(Field field, Object value) {
        // A null value routes to the field's clear method, and a non-null value is cast to the
        // field's Java type. Primitive cases unbox, so passing Integer.valueOf(3) for USER_HEADING
        // throws ClassCastException.
        switch (field) {
        case USER_POSITION:
            if (value == null) {
                clearUserPosition();
            } else {
                setUserPosition((Point2d) value);
            }
            break;

        case LAT_LON_POSITION:
            if (value == null) {
                clearLatLonPosition();
            } else {
                setLatLonPosition((LatLon) value);
            }
            break;

        case USER_HEADING:
            if (value == null) {
                clearUserHeading();
            } else {
                // Unboxing the Double goes through setUserHeading, so the presence bit is raised
                // along with the value.
                setUserHeading((Double) value);
            }
            break;

        case SCREEN_HEADING:
            if (value == null) {
                clearScreenHeading();
            } else {
                setScreenHeading((Double) value);
            }
            break;

        case WALKING:
            if (value == null) {
                clearWalking();
            } else {
                setWalking((WalkingState) value);
            }
            break;

        case MEASURED_HEADING:
            if (value == null) {
                clearMeasuredHeading();
            } else {
                setMeasuredHeading((Double) value);
            }
            break;

        case FLOOR_ID:
            if (value == null) {
                clearFloorId();
            } else {
                setFloorId((String) value);
            }
            break;

        case ACCURACY_RADIUS:
            if (value == null) {
                clearAccuracyRadius();
            } else {
                setAccuracyRadius((Double) value);
            }
            break;

        case GAIN_DBM:
            if (value == null) {
                clearGainDbm();
            } else {
                setGainDbm((Double) value);
            }
            break;

        case ON_FLOOR_PROBABILITY:
            if (value == null) {
                clearOnFloorProbability();
            } else {
                setOnFloorProbability((Double) value);
            }
            break;

        case DEPRECATED_FLOOR_INDEX:
            if (value == null) {
                clearDeprecatedFloorIndex();
            } else {
                // The only integer field expects an Integer. A Long or Double passed here throws
                // ClassCastException.
                setDeprecatedFloorIndex((Integer) value);
            }
            break;

        case DEPRECATED_FLOORPLAN_ID:
            if (value == null) {
                clearDeprecatedFloorplanId();
            } else {
                setDeprecatedFloorplanId((String) value);
            }
            break;

        }
    }

    @Override
    public Object getFieldValue(Field field) {
        // Primitives come back boxed and are returned whether or not their bit is set, so an unset
        // userHeading yields 0.0, not null. A null field argument makes the switch throw
        // NullPointerException.
        switch (field) {
        case USER_POSITION:
            return getUserPosition();

        case LAT_LON_POSITION:
            return getLatLonPosition();

        case USER_HEADING:
            return Double.valueOf(getUserHeading());

        case SCREEN_HEADING:
            return Double.valueOf(getScreenHeading());

        case WALKING:
            return getWalking();

        case MEASURED_HEADING:
            return Double.valueOf(getMeasuredHeading());

        case FLOOR_ID:
            return getFloorId();

        case ACCURACY_RADIUS:
            return Double.valueOf(getAccuracyRadius());

        case GAIN_DBM:
            return Double.valueOf(getGainDbm());

        case ON_FLOOR_PROBABILITY:
            return Double.valueOf(getOnFloorProbability());

        case DEPRECATED_FLOOR_INDEX:
            return Integer.valueOf(getDeprecatedFloorIndex());

        case DEPRECATED_FLOORPLAN_ID:
            return getDeprecatedFloorplanId();

        }
        // Reached only if a Field constant has no case above.
        throw new IllegalStateException();
    }

    /**
     * Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise
     */
    @Override
    public boolean isSet(Field field) {
        // Rejects null explicitly, before the switch would fail on it.
        if (field == null) {
            throw new IllegalArgumentException();
        }

        // Object fields answer through their null checks and primitive fields through their bits,
        // the same tests write and compareTo use.
        switch (field) {
        case USER_POSITION:
            return hasUserPosition();

        case LAT_LON_POSITION:
            return hasLatLonPosition();

        case USER_HEADING:
            return isSetUserHeading();

        case SCREEN_HEADING:
            return isSetScreenHeading();

        case WALKING:
            return isSetWalking();

        case MEASURED_HEADING:
            return isSetMeasuredHeading();

        case FLOOR_ID:
            return isSetFloorId();

        case ACCURACY_RADIUS:
            return isSetAccuracyRadius();

        case GAIN_DBM:
            return isSetGainDbm();

        case ON_FLOOR_PROBABILITY:
            return isSetOnFloorProbability();

        case DEPRECATED_FLOOR_INDEX:
            return isSetDeprecatedFloorIndex();

        case DEPRECATED_FLOORPLAN_ID:
            return isSetDeprecatedFloorplanId();

        }
        throw new IllegalStateException();
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        // Any non-null PoseEstimate, including a subclass instance, is passed to isEqualTo.
        // Everything else is unequal.
        if (that instanceof PoseEstimate) {
            return this.isEqualTo((PoseEstimate) that);
        }
        return false;
    }

    /**
     * Walks the fields in declaration order and returns false at the first mismatch. An absent
     * object field matches only another absent one, and two present ones must compare equal.
     */
    public boolean isEqualTo(PoseEstimate that) {
        if (that == null) {
            return false;
        }

        // Each presence pair follows one pattern: if either side has the field, both must have it
        // and their values must match.
        boolean this_present_userPosition = true && this.hasUserPosition();
        boolean that_present_userPosition = true && that.hasUserPosition();
        if (this_present_userPosition || that_present_userPosition) {
            if (!(this_present_userPosition && that_present_userPosition)) {
                return false;
            }
            // Point2d values are compared with deepEquals, and LatLon below with matches, rather
            // than with equals.
            if (!this.userPosition.deepEquals(that.userPosition)) {
                return false;
            }
        }

        boolean this_present_latLonPosition = true && this.hasLatLonPosition();
        boolean that_present_latLonPosition = true && that.hasLatLonPosition();
        if (this_present_latLonPosition || that_present_latLonPosition) {
            if (!(this_present_latLonPosition && that_present_latLonPosition)) {
                return false;
            }
            if (!this.latLonPosition.matches(that.latLonPosition)) {
                return false;
            }
        }

        // Both flags are the constant true, so userHeading values are compared whether or not
        // their bits are set. For example, an instance after setUserHeading(0.0) equals a fresh
        // one here, since both hold 0.0.
        boolean this_present_userHeading = true && true;
        boolean that_present_userHeading = true && true;
        if (this_present_userHeading || that_present_userHeading) {
            if (!(this_present_userHeading && that_present_userHeading)) {
                return false;
            }
            if (this.userHeading != that.userHeading) {
                return false;
            }
        }

        boolean this_present_screenHeading = true && true;
        boolean that_present_screenHeading = true && true;
        if (this_present_screenHeading || that_present_screenHeading) {
            if (!(this_present_screenHeading && that_present_screenHeading)) {
                return false;
            }
            if (this.screenHeading != that.screenHeading) {
                return false;
            }
        }

        boolean this_present_walking = true && this.isSetWalking();
        boolean that_present_walking = true && that.isSetWalking();
        if (this_present_walking || that_present_walking) {
            if (!(this_present_walking && that_present_walking)) {
                return false;
            }
            // Reached only when both sides are non-null, so calling equals on this.walking cannot
            // hit a null receiver.
            if (!this.walking.equals(that.walking)) {
                return false;
            }
        }

        boolean this_present_measuredHeading = true && true;
        boolean that_present_measuredHeading = true && true;
        if (this_present_measuredHeading || that_present_measuredHeading) {
            if (!(this_present_measuredHeading && that_present_measuredHeading)) {
                return false;
            }
            if (this.measuredHeading != that.measuredHeading) {
                return false;
            }
        }

        boolean this_present_floorId = true && this.isSetFloorId();
        boolean that_present_floorId = true && that.isSetFloorId();
        if (this_present_floorId || that_present_floorId) {
            if (!(this_present_floorId && that_present_floorId)) {
                return false;
            }
            // Uses String.equals, so floor ids must match exactly, including case.
            if (!this.floorId.equals(that.floorId)) {
                return false;
            }
        }

        boolean this_present_accuracyRadius = true && true;
        boolean that_present_accuracyRadius = true && true;
        if (this_present_accuracyRadius || that_present_accuracyRadius) {
            if (!(this_present_accuracyRadius && that_present_accuracyRadius)) {
                return false;
            }
            if (this.accuracyRadius != that.accuracyRadius) {
                return false;
            }
        }

        boolean this_present_gainDbm = true && true;
        boolean that_present_gainDbm = true && true;
        if (this_present_gainDbm || that_present_gainDbm) {
            if (!(this_present_gainDbm && that_present_gainDbm)) {
                return false;
            }
            if (this.gainDbm != that.gainDbm) {
                return false;
            }
        }

        boolean this_present_onFloorProbability = true && true;
        boolean that_present_onFloorProbability = true && true;
        if (this_present_onFloorProbability || that_present_onFloorProbability) {
            if (!(this_present_onFloorProbability && that_present_onFloorProbability)) {
                return false;
            }
            if (this.onFloorProbability != that.onFloorProbability) {
                return false;
            }
        }

        // Unlike the other primitives, the deprecated floor index is guarded by its presence bit.
        // A set index of 0 and an unset one are therefore unequal.
        boolean this_present_DEPRECATED_floorIndex = true && this.isSetDeprecatedFloorIndex();
        boolean that_present_DEPRECATED_floorIndex = true && that.isSetDeprecatedFloorIndex();
        if (this_present_DEPRECATED_floorIndex || that_present_DEPRECATED_floorIndex) {
            if (!(this_present_DEPRECATED_floorIndex && that_present_DEPRECATED_floorIndex)) {
                return false;
            }
            if (this.deprecatedFloorIndex != that.deprecatedFloorIndex) {
                return false;
            }
        }

        boolean this_present_DEPRECATED_floorplanId = true && this.isSetDeprecatedFloorplanId();
        boolean that_present_DEPRECATED_floorplanId = true && that.isSetDeprecatedFloorplanId();
        if (this_present_DEPRECATED_floorplanId || that_present_DEPRECATED_floorplanId) {
            if (!(this_present_DEPRECATED_floorplanId && that_present_DEPRECATED_floorplanId)) {
                return false;
            }
            if (!this.deprecatedFloorplanId.equals(that.deprecatedFloorplanId)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Every instance returns the same constant, so objects that isEqualTo accepts always share
        // a hash code, as the equals contract requires.
        return 0;
    }

    @Override
    public int compareTo(PoseEstimate other) {
        int lastComparison = 0;

        // Instances of different runtime classes are ordered by class name before any field is
        // looked at.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        PoseEstimate typedOther = other;

        // Presence is compared first. Boolean false sorts before true, so an instance without
        // userPosition orders before one that has it, whatever the values.
        lastComparison = Boolean.valueOf(hasUserPosition()).compareTo(typedOther.hasUserPosition());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (hasUserPosition()) {
            // Values are compared only when both sides have the field, because the presence
            // comparison above already returned if they differed.
            lastComparison = TBaseHelper.compareTo(this.userPosition, typedOther.userPosition);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(hasLatLonPosition()).compareTo(typedOther.hasLatLonPosition());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (hasLatLonPosition()) {
            lastComparison = TBaseHelper.compareTo(this.latLonPosition, typedOther.latLonPosition);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Here primitive fields are gated by their bits, so two objects whose userHeading bits
        // differ compare as nonzero even when the stored numbers match.
        lastComparison = Boolean.valueOf(isSetUserHeading()).compareTo(typedOther.isSetUserHeading());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUserHeading()) {
            // Doubles are compared numerically through TBaseHelper. For example, userHeading 10.0
            // against 20.0 gives a negative result and ends the comparison.
            lastComparison = TBaseHelper.compareTo(this.userHeading, typedOther.userHeading);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetScreenHeading()).compareTo(typedOther.isSetScreenHeading());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetScreenHeading()) {
            lastComparison = TBaseHelper.compareTo(this.screenHeading, typedOther.screenHeading);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetWalking()).compareTo(typedOther.isSetWalking());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetWalking()) {
            lastComparison = TBaseHelper.compareTo(this.walking, typedOther.walking);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetMeasuredHeading()).compareTo(typedOther.isSetMeasuredHeading());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetMeasuredHeading()) {
            lastComparison = TBaseHelper.compareTo(this.measuredHeading, typedOther.measuredHeading);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetFloorId()).compareTo(typedOther.isSetFloorId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetFloorId()) {
            // Floor ids compare through TBaseHelper as Strings, giving a lexicographic order.
            lastComparison = TBaseHelper.compareTo(this.floorId, typedOther.floorId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetAccuracyRadius()).compareTo(typedOther.isSetAccuracyRadius());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetAccuracyRadius()) {
            lastComparison = TBaseHelper.compareTo(this.accuracyRadius, typedOther.accuracyRadius);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGainDbm()).compareTo(typedOther.isSetGainDbm());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGainDbm()) {
            lastComparison = TBaseHelper.compareTo(this.gainDbm, typedOther.gainDbm);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetOnFloorProbability()).compareTo(typedOther.isSetOnFloorProbability());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetOnFloorProbability()) {
            lastComparison = TBaseHelper.compareTo(this.onFloorProbability, typedOther.onFloorProbability);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetDeprecatedFloorIndex()).compareTo(typedOther.isSetDeprecatedFloorIndex());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDeprecatedFloorIndex()) {
            lastComparison = TBaseHelper.compareTo(this.deprecatedFloorIndex, typedOther.deprecatedFloorIndex);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetDeprecatedFloorplanId()).compareTo(typedOther.isSetDeprecatedFloorplanId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDeprecatedFloorplanId()) {
            lastComparison = TBaseHelper.compareTo(this.deprecatedFloorplanId, typedOther.deprecatedFloorplanId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Reached only when every field has the same presence and an equal value on both sides.
        return 0;
    }

    @Override
    public Field fieldForId(int fieldId) {
        // Thrift's generic code resolves wire ids here, and any unknown id yields null.
        return Field.findByThriftId(fieldId);
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        TField schemeField;
        iprot.readStructBegin();
        // Reads one field header at a time until the STOP marker. Fields may arrive in any order,
        // because each is matched by its id.
        while (true) {
            schemeField = iprot.readFieldBegin();
            if (schemeField.type == TType.STOP) {
                break;
            }
            // Each case checks the wire type before reading. A mismatched type is skipped with
            // TProtocolUtil.skip so the stream stays aligned. For example, if id 2 arrives as I32,
            // userHeading and its bit stay as they were.
            switch (schemeField.id) {
            case 1: // USER_POSITION
                if (schemeField.type == TType.STRUCT) {
                    // A new Point2d is created for each occurrence, replacing any earlier instance
                    // rather than merging into it.
                    this.userPosition = new Point2d();
                    this.userPosition.read(iprot);
                } else {
                    TProtocolUtil.skip(iprot, schemeField.type);
                }
                break;
            case 10: // LAT_LON_POSITION
                if (schemeField.type == TType.STRUCT) {
                    this.latLonPosition = new LatLon();
                    this.latLonPosition.read(iprot);
                } else {
                    TProtocolUtil.skip(iprot, schemeField.type);
                }
                break;
            case 2: // USER_HEADING
                if (schemeField.type == TType.DOUBLE) {
                    this.userHeading = iprot.readDouble();
                    // The bit is raised only after a successful readDouble. Fields absent from the
                    // stream keep their earlier values and bits, because read never clears the
                    // object first.
                    setUserHeadingIsSet(true);
                } else {
                    TProtocolUtil.skip(iprot, schemeField.type);
                }
                break;
            case 3: // SCREEN_HEADING
                if (schemeField.type == TType.DOUBLE) {
                    this.screenHeading = iprot.readDouble();
                    setScreenHeadingIsSet(true);
                } else {
                    TProtocolUtil.skip(iprot, schemeField.type);
                }
                break;
            case 4: // WALKING
                if (schemeField.type == TType.I32) {
                    // The integer is passed to WalkingState.fromValue, and its result is stored as
                    // the walking state.
                    this.walking = WalkingState.fromValue(iprot.readI32());
                } else {
                    TProtocolUtil.skip(iprot, schemeField.type);
                }
                break;
            case 5: // MEASURED_HEADING
                if (schemeField.type == TType.DOUBLE) {
                    this.measuredHeading = iprot.readDouble();
                    setMeasuredHeadingIsSet(true);
                } else {
                    TProtocolUtil.skip(iprot, schemeField.type);
                }
                break;
            case 6: // FLOOR_ID
                if (schemeField.type == TType.STRING) {
                    this.floorId = iprot.readString();
                } else {
                    TProtocolUtil.skip(iprot, schemeField.type);
                }
                break;
            case 9: // ACCURACY_RADIUS
                if (schemeField.type == TType.DOUBLE) {
                    this.accuracyRadius = iprot.readDouble();
                    setAccuracyRadiusIsSet(true);
                } else {
                    TProtocolUtil.skip(iprot, schemeField.type);
                }
                break;
            case 11: // GAIN_DBM
                if (schemeField.type == TType.DOUBLE) {
                    this.gainDbm = iprot.readDouble();
                    setGainDbmIsSet(true);
                } else {
                    TProtocolUtil.skip(iprot, schemeField.type);
                }
                break;
            case 12: // ON_FLOOR_PROBABILITY
                if (schemeField.type == TType.DOUBLE) {
                    this.onFloorProbability = iprot.readDouble();
                    setOnFloorProbabilityIsSet(true);
                } else {
                    TProtocolUtil.skip(iprot, schemeField.type);
                }
                break;
            case 7: // DEPRECATED_FLOOR_INDEX
                if (schemeField.type == TType.I32) {
                    this.deprecatedFloorIndex = iprot.readI32();
                    setDeprecatedFloorIndexIsSet(true);
                } else {
                    TProtocolUtil.skip(iprot, schemeField.type);
                }
                break;
            case 8: // DEPRECATED_FLOORPLAN_ID
                if (schemeField.type == TType.STRING) {
                    this.deprecatedFloorplanId = iprot.readString();
                } else {
                    TProtocolUtil.skip(iprot, schemeField.type);
                }
                break;
            // Ids this struct does not know, such as 13, are skipped whole, so data carrying extra
            // fields still reads.
            default:
                TProtocolUtil.skip(iprot, schemeField.type);
            }
            // Must pair with each readFieldBegin, including for skipped fields, so the protocol's
            // field bookkeeping stays in step.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();

        // Runs only after the whole struct has been consumed, so an exception from validate here
        // never leaves the stream mid-field.
        validate();
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Validation runs before anything reaches the protocol, so an exception leaves nothing
        // half-written.
        validate();

        oprot.writeStructBegin(STRUCT_DESC);
        // Null object fields are left off the wire entirely, which read treats as absent.
        if (this.userPosition != null) {
            oprot.writeFieldBegin(USER_POSITION_FIELD_DESC);
            this.userPosition.write(oprot);
            oprot.writeFieldEnd();
        }
        // The non-deprecated doubles are written whatever their bits say. A fresh object written
        // and read back therefore arrives with userHeading 0.0 and isSetUserHeading true.
        oprot.writeFieldBegin(USER_HEADING_FIELD_DESC);
        oprot.writeDouble(this.userHeading);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(SCREEN_HEADING_FIELD_DESC);
        oprot.writeDouble(this.screenHeading);
        oprot.writeFieldEnd();
        if (this.walking != null) {
            oprot.writeFieldBegin(WALKING_FIELD_DESC);
            oprot.writeI32(this.walking.getValue());
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(MEASURED_HEADING_FIELD_DESC);
        oprot.writeDouble(this.measuredHeading);
        oprot.writeFieldEnd();
        if (this.floorId != null) {
            oprot.writeFieldBegin(FLOOR_ID_FIELD_DESC);
            oprot.writeString(this.floorId);
            oprot.writeFieldEnd();
        }
        // The deprecated index is written only when its bit is set, matching its OPTIONAL
        // metadata.
        if (isSetDeprecatedFloorIndex()) {
            oprot.writeFieldBegin(DEPRECATED_FLOOR_INDEX_FIELD_DESC);
            oprot.writeI32(this.deprecatedFloorIndex);
            oprot.writeFieldEnd();
        }
        // Both tests amount to deprecatedFloorplanId being non-null, since
        // isSetDeprecatedFloorplanId is that same check.
        if (this.deprecatedFloorplanId != null) {
            if (isSetDeprecatedFloorplanId()) {
                oprot.writeFieldBegin(DEPRECATED_FLOORPLAN_ID_FIELD_DESC);
                oprot.writeString(this.deprecatedFloorplanId);
                oprot.writeFieldEnd();
            }
        }
        // Written after ids 7 and 8, which keeps the whole sequence in ascending id order: 1
        // through 6, then 7, 8, 9, 10, 11 and 12.
        oprot.writeFieldBegin(ACCURACY_RADIUS_FIELD_DESC);
        oprot.writeDouble(this.accuracyRadius);
        oprot.writeFieldEnd();
        if (this.latLonPosition != null) {
            oprot.writeFieldBegin(LAT_LON_POSITION_FIELD_DESC);
            this.latLonPosition.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(GAIN_DBM_FIELD_DESC);
        oprot.writeDouble(this.gainDbm);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(ON_FLOOR_PROBABILITY_FIELD_DESC);
        oprot.writeDouble(this.onFloorProbability);
        oprot.writeFieldEnd();
        // The stop marker ends the field sequence, and read's loop breaks on it.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        // Prints every non-deprecated field by name in declaration order, showing null object
        // fields as "null".
        StringBuilder sb = new StringBuilder("PoseEstimate(");
        boolean first = true;

        sb.append("userPosition:");
        if (this.userPosition == null) {
            sb.append("null");
        } else {
            sb.append(this.userPosition);
        }
        // first becomes false after the first entry and never turns true again, so each later
        // field is preceded by ", ".
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("latLonPosition:");
        if (this.latLonPosition == null) {
            sb.append("null");
        } else {
            sb.append(this.latLonPosition);
        }
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("userHeading:");
        // Primitive values are printed regardless of their bits, so an unset heading shows as 0.0.
        sb.append(this.userHeading);
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("screenHeading:");
        sb.append(this.screenHeading);
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("walking:");
        if (this.walking == null) {
            sb.append("null");
        } else {
            sb.append(this.walking);
        }
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("measuredHeading:");
        sb.append(this.measuredHeading);
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("floorId:");
        if (this.floorId == null) {
            sb.append("null");
        } else {
            sb.append(this.floorId);
        }
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("accuracyRadius:");
        sb.append(this.accuracyRadius);
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("gainDbm:");
        sb.append(this.gainDbm);
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("onFloorProbability:");
        sb.append(this.onFloorProbability);
        first = false;
        // The deprecated fields appear only when present: the index when its bit is set, the
        // floorplan id when it is non-null.
        if (isSetDeprecatedFloorIndex()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("DEPRECATED_floorIndex:");
            sb.append(this.deprecatedFloorIndex);
            first = false;
        }
        if (isSetDeprecatedFloorplanId()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("DEPRECATED_floorplanId:");
            if (this.deprecatedFloorplanId == null) {
                sb.append("null");
            } else {
                sb.append(this.deprecatedFloorplanId);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Called at the end of read and at the start of write, so any check added here applies in both
     * directions.
     */
    public void validate() throws TException {
        // this struct has no required fields to check
    }
}
