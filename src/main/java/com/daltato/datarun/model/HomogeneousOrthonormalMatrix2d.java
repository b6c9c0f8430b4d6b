/*
 * Holds a two-dimensional coordinate frame as a Thrift struct: an origin point, a unit-vector
 * length, a handedness flag and an optional x orientation, and moves it through a TProtocol. The
 * ids 1 to 4 tie together the TField descriptors, the Field enum, the metadata map and the switch
 * in read, so they must stay in step. Origin counts as present when it is non-null, while each
 * primitive field has a presence bit in a shared BitSet that the setters, unset methods, read,
 * equals, compareTo, write and toString consult. read fills fields as they arrive and then demands
 * the unit length; write emits origin only when non-null, length and handedness always, and
 * orientation only when its bit is set.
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
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * The fields are public, so assigning one directly skips the presence bits. Setting
 * unitVectorLength this way leaves isSetUnitVectorLength false, which compareTo and a later read
 * check would see, although write emits the value regardless.
 */
public class HomogeneousOrthonormalMatrix2d implements Serializable, Cloneable, TBase<HomogeneousOrthonormalMatrix2d, HomogeneousOrthonormalMatrix2d.Field> {
  private static final TStruct STRUCT_DESC = new TStruct("HomogeneousOrthonormalMatrix2d");

  /**
   * Each descriptor's id and type are exactly what write puts on the wire and what read switches
   * on, so changing one without the matching case in read makes the field be skipped on input.
   */
  private static final TField ORIGIN_DESC = new TField("universalLocationOfCoordinateFrameOrigin", TType.STRUCT, (short)1);
  private static final TField UNIT_LENGTH_DESC = new TField("universalLengthOfCoordinateFrameUnitVector", TType.DOUBLE, (short)2);
  private static final TField RIGHT_HANDED_DESC = new TField("localCoordinateFrameIsRightHanded", TType.BOOL, (short)3);
  private static final TField ORIENTATION_X_DESC = new TField("universalOrientationOfCoordinateFrameX", TType.DOUBLE, (short)4);

  /**
   * Presence is the reference itself: null means unset, so origin has no bit in the BitSet.
   */
  public Point2d origin;
  /**
   * Required: read throws when this id never arrives in the input.
   */
  public double unitVectorLength; // required
  /**
   * Default requirement: write always emits it, even if it was never set, so an unset flag goes
   * out as false.
   */
  public boolean rightHanded;
  /**
   * Optional: emitted by write and shown by toString only when its presence bit is set.
   */
  public double orientationX; // optional

  /** The set of fields this struct contains. */
  public enum Field implements TFieldIdEnum {
    UNIVERSAL_LOCATION_OF_COORDINATE_FRAME_ORIGIN((short)1, "universalLocationOfCoordinateFrameOrigin"),
    UNIVERSAL_LENGTH_OF_COORDINATE_FRAME_UNIT_VECTOR((short)2, "universalLengthOfCoordinateFrameUnitVector"),
    LOCAL_COORDINATE_FRAME_IS_RIGHT_HANDED((short)3, "localCoordinateFrameIsRightHanded"),
    UNIVERSAL_ORIENTATION_OF_COORDINATE_FRAME_X((short)4, "universalOrientationOfCoordinateFrameX");

    /**
     * Filled once in the static block below from every constant, keyed by its wire field name.
     */
    private static final Map<String, Field> byName = new HashMap<String, Field>();

    static {
      for (Field field : EnumSet.allOf(Field.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the Field constant that matches fieldId, or null if its not found.
     */
    public static Field findByThriftId(int fieldId) {
      // Unknown ids, for example 5, give null here; read does not call this and instead skips
      // unknown ids in its own default case.
      switch(fieldId) {
        case 1: // UNIVERSAL_LOCATION_OF_COORDINATE_FRAME_ORIGIN
          return UNIVERSAL_LOCATION_OF_COORDINATE_FRAME_ORIGIN;
        case 2: // UNIVERSAL_LENGTH_OF_COORDINATE_FRAME_UNIT_VECTOR
          return UNIVERSAL_LENGTH_OF_COORDINATE_FRAME_UNIT_VECTOR;
        case 3: // LOCAL_COORDINATE_FRAME_IS_RIGHT_HANDED
          return LOCAL_COORDINATE_FRAME_IS_RIGHT_HANDED;
        case 4: // UNIVERSAL_ORIENTATION_OF_COORDINATE_FRAME_X
          return UNIVERSAL_ORIENTATION_OF_COORDINATE_FRAME_X;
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

  // isset id assignments
  private static final int __UNITVECTORLENGTH_ISSET_ID = 0;
  private static final int __RIGHTHANDED_ISSET_ID = 1;
  private static final int __ORIENTATIONX_ISSET_ID = 2;
  /**
   * One presence bit per primitive field at indices 0, 1 and 2; a fresh instance has all three
   * clear.
   */
  private BitSet __isset_bit_vector = new BitSet(3);
  /**
   * Built once, wrapped as unmodifiable and registered with FieldMetaData under this class so that
   * tools can look up requirement and type per field by class.
   */
  public static final Map<Field, FieldMetaData> FIELD_META_DATA;
  static {
    Map<Field, FieldMetaData> tmpMap = new EnumMap<Field, FieldMetaData>(Field.class);
    tmpMap.put(Field.UNIVERSAL_LOCATION_OF_COORDINATE_FRAME_ORIGIN, new FieldMetaData("universalLocationOfCoordinateFrameOrigin", TFieldRequirementType.DEFAULT, 
        new StructMetaData(TType.STRUCT, Point2d.class)));
    tmpMap.put(Field.UNIVERSAL_LENGTH_OF_COORDINATE_FRAME_UNIT_VECTOR, new FieldMetaData("universalLengthOfCoordinateFrameUnitVector", TFieldRequirementType.REQUIRED, 
        new FieldValueMetaData(TType.DOUBLE)));
    tmpMap.put(Field.LOCAL_COORDINATE_FRAME_IS_RIGHT_HANDED, new FieldMetaData("localCoordinateFrameIsRightHanded", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.BOOL)));
    tmpMap.put(Field.UNIVERSAL_ORIENTATION_OF_COORDINATE_FRAME_X, new FieldMetaData("universalOrientationOfCoordinateFrameX", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.DOUBLE)));
    FIELD_META_DATA = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(HomogeneousOrthonormalMatrix2d.class, FIELD_META_DATA);
  }

  /**
   * Every field starts unset; orientationX holds 0.0 while its bit stays clear, so write leaves it
   * out.
   */
  public HomogeneousOrthonormalMatrix2d() {
    this.orientationX = 0.0d;

  }

  public HomogeneousOrthonormalMatrix2d(
    Point2d universalLocationOfCoordinateFrameOrigin,
    double universalLengthOfCoordinateFrameUnitVector,
    boolean localCoordinateFrameIsRightHanded)
  {
    // Calling this() first keeps the defaults, so only length and handedness get their bits set
    // and orientation stays unset; a null origin argument leaves origin unset.
    this();
    this.origin = universalLocationOfCoordinateFrameOrigin;
    this.unitVectorLength = universalLengthOfCoordinateFrameUnitVector;
    setUnitVectorLengthIsSet(true);
    this.rightHanded = localCoordinateFrameIsRightHanded;
    setRightHandedIsSet(true);
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public HomogeneousOrthonormalMatrix2d(HomogeneousOrthonormalMatrix2d other) {
    // The presence bits are copied first, so the copy reports the same set and unset fields as
    // other.
    __isset_bit_vector.clear();
    __isset_bit_vector.or(other.__isset_bit_vector);
    // A new Point2d is built only when other has one; otherwise origin stays null. Primitives are
    // copied whatever their bits say, so even stale values match.
    if (other.isSetOrigin()) {
      this.origin = new Point2d(other.origin);
    }
    this.unitVectorLength = other.unitVectorLength;
    this.rightHanded = other.rightHanded;
    this.orientationX = other.orientationX;
  }

  /**
   * Returns a new instance built by the copy constructor, sharing no BitSet with this one.
   */
  public HomogeneousOrthonormalMatrix2d deepCopy() {
    return new HomogeneousOrthonormalMatrix2d(this);
  }

  @Override
  public void clear() {
    // Returns the object to the state of a new default instance: origin null, all bits clear and
    // every primitive reset to its zero value.
    this.origin = null;
    setUnitVectorLengthIsSet(false);
    this.unitVectorLength = 0.0d;
    setRightHandedIsSet(false);
    this.rightHanded = false;
    setOrientationXIsSet(false);
    this.orientationX = 0.0d;

  }

  public Point2d getOrigin() {
    return this.origin;
  }

  /**
   * Passing null has the same effect as unsetOrigin, because presence is judged by nullness.
   */
  public HomogeneousOrthonormalMatrix2d setOrigin(Point2d universalLocationOfCoordinateFrameOrigin) {
    this.origin = universalLocationOfCoordinateFrameOrigin;
    return this;
  }

  /**
   * Clears presence by dropping the reference; there is no bit to reset.
   */
  public void unsetOrigin() {
    this.origin = null;
  }

  /** Returns true if field origin is set (has been asigned a value) and false otherwise */
  public boolean isSetOrigin() {
    return this.origin != null;
  }

  public double getUnitVectorLength() {
    return this.unitVectorLength;
  }

  /**
   * Storing a value always marks it set, including 0.0, so a present zero can be told from an
   * absent one.
   */
  public HomogeneousOrthonormalMatrix2d setUnitVectorLength(double universalLengthOfCoordinateFrameUnitVector) {
    this.unitVectorLength = universalLengthOfCoordinateFrameUnitVector;
    setUnitVectorLengthIsSet(true);
    return this;
  }

  public void unsetUnitVectorLength() {
    // Only the bit is cleared; the old number stays in the field, getUnitVectorLength still
    // returns it and write still emits it.
    __isset_bit_vector.clear(__UNITVECTORLENGTH_ISSET_ID);
  }

  /** Returns true if field unitVectorLength is set (has been asigned a value) and false otherwise */
  public boolean isSetUnitVectorLength() {
    return __isset_bit_vector.get(__UNITVECTORLENGTH_ISSET_ID);
  }

  /**
   * Flips only the bit and leaves the stored value alone, letting callers mark a directly assigned
   * field as present.
   */
  public void setUnitVectorLengthIsSet(boolean value) {
    __isset_bit_vector.set(__UNITVECTORLENGTH_ISSET_ID, value);
  }

  public boolean isRightHanded() {
    return this.rightHanded;
  }

  public HomogeneousOrthonormalMatrix2d setRightHanded(boolean localCoordinateFrameIsRightHanded) {
    this.rightHanded = localCoordinateFrameIsRightHanded;
    setRightHandedIsSet(true);
    return this;
  }

  public void unsetRightHanded() {
    // Clears only the bit; rightHanded keeps its value and write still sends it.
    __isset_bit_vector.clear(__RIGHTHANDED_ISSET_ID);
  }

  /** Returns true if field rightHanded is set (has been asigned a value) and false otherwise */
  public boolean isSetRightHanded() {
    return __isset_bit_vector.get(__RIGHTHANDED_ISSET_ID);
  }

  public void setRightHandedIsSet(boolean value) {
    __isset_bit_vector.set(__RIGHTHANDED_ISSET_ID, value);
  }

  public double getOrientationX() {
    return this.orientationX;
  }

  public HomogeneousOrthonormalMatrix2d setOrientationX(double universalOrientationOfCoordinateFrameX) {
    this.orientationX = universalOrientationOfCoordinateFrameX;
    setOrientationXIsSet(true);
    return this;
  }

  public void unsetOrientationX() {
    // Clears only the bit, so write and toString omit the field even though the number remains
    // stored.
    __isset_bit_vector.clear(__ORIENTATIONX_ISSET_ID);
  }

  /** Returns true if field orientationX is set (has been asigned a value) and false otherwise */
  public boolean isSetOrientationX() {
    return __isset_bit_vector.get(__ORIENTATIONX_ISSET_ID);
  }

  public void setOrientationXIsSet(boolean value) {
    __isset_bit_vector.set(__ORIENTATIONX_ISSET_ID, value);
  }

  /**
   * A null value unsets the field, and any other value is cast to the field's type, so passing an
   * Integer for a double field throws ClassCastException rather than converting.
   */
  public void setFieldValue(Field field, Object value) {
    switch (field) {
    case UNIVERSAL_LOCATION_OF_COORDINATE_FRAME_ORIGIN:
      if (value == null) {
        unsetOrigin();
      } else {
        setOrigin((Point2d)value);
      }
      break;

    case UNIVERSAL_LENGTH_OF_COORDINATE_FRAME_UNIT_VECTOR:
      if (value == null) {
        unsetUnitVectorLength();
      } else {
        setUnitVectorLength((Double)value);
      }
      break;

    case LOCAL_COORDINATE_FRAME_IS_RIGHT_HANDED:
      if (value == null) {
        unsetRightHanded();
      } else {
        setRightHanded((Boolean)value);
      }
      break;

    case UNIVERSAL_ORIENTATION_OF_COORDINATE_FRAME_X:
      if (value == null) {
        unsetOrientationX();
      } else {
        setOrientationX((Double)value);
      }
      break;

    }
  }

  /**
   * Primitives come back boxed even when unset, so a caller gets the stored default or stale value
   * and must use isSet to tell presence.
   */
  public Object getFieldValue(Field field) {
    switch (field) {
    case UNIVERSAL_LOCATION_OF_COORDINATE_FRAME_ORIGIN:
      return getOrigin();

    case UNIVERSAL_LENGTH_OF_COORDINATE_FRAME_UNIT_VECTOR:
      return getUnitVectorLength();

    case LOCAL_COORDINATE_FRAME_IS_RIGHT_HANDED:
      return isRightHanded();

    case UNIVERSAL_ORIENTATION_OF_COORDINATE_FRAME_X:
      return getOrientationX();

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been asigned a value) and false otherwise */
  public boolean isSet(Field field) {
    // A null field is rejected up front with IllegalArgumentException.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case UNIVERSAL_LOCATION_OF_COORDINATE_FRAME_ORIGIN:
      return isSetOrigin();
    case UNIVERSAL_LENGTH_OF_COORDINATE_FRAME_UNIT_VECTOR:
      return isSetUnitVectorLength();
    case LOCAL_COORDINATE_FRAME_IS_RIGHT_HANDED:
      return isSetRightHanded();
    case UNIVERSAL_ORIENTATION_OF_COORDINATE_FRAME_X:
      return isSetOrientationX();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof HomogeneousOrthonormalMatrix2d)
      return this.equals((HomogeneousOrthonormalMatrix2d)that);
    return false;
  }

  /**
   * Origin and orientation are compared only when present, and being present on just one side
   * makes the two unequal; length and handedness are always compared by value whatever their bits
   * say. For example, two instances whose orientation bits are both clear but hold 1.0 and 2.0 are
   * still equal.
   */
  public boolean equals(HomogeneousOrthonormalMatrix2d that) {
    if (that == null)
      return false;

    boolean this_present_universalLocationOfCoordinateFrameOrigin = true && this.isSetOrigin();
    boolean that_present_universalLocationOfCoordinateFrameOrigin = true && that.isSetOrigin();
    if (this_present_universalLocationOfCoordinateFrameOrigin || that_present_universalLocationOfCoordinateFrameOrigin) {
      if (!(this_present_universalLocationOfCoordinateFrameOrigin && that_present_universalLocationOfCoordinateFrameOrigin))
        return false;
      // Reached only when both origins are non-null, so deepEquals is never called on a null
      // receiver.
      if (!this.origin.deepEquals(that.origin))
        return false;
    }

    boolean this_present_universalLengthOfCoordinateFrameUnitVector = true;
    boolean that_present_universalLengthOfCoordinateFrameUnitVector = true;
    if (this_present_universalLengthOfCoordinateFrameUnitVector || that_present_universalLengthOfCoordinateFrameUnitVector) {
      if (!(this_present_universalLengthOfCoordinateFrameUnitVector && that_present_universalLengthOfCoordinateFrameUnitVector))
        return false;
      // Uses primitive !=, so a NaN length never matches, while 0.0 and -0.0 count as equal.
      if (this.unitVectorLength != that.unitVectorLength)
        return false;
    }

    boolean this_present_localCoordinateFrameIsRightHanded = true;
    boolean that_present_localCoordinateFrameIsRightHanded = true;
    if (this_present_localCoordinateFrameIsRightHanded || that_present_localCoordinateFrameIsRightHanded) {
      if (!(this_present_localCoordinateFrameIsRightHanded && that_present_localCoordinateFrameIsRightHanded))
        return false;
      if (this.rightHanded != that.rightHanded)
        return false;
    }

    boolean this_present_universalOrientationOfCoordinateFrameX = true && this.isSetOrientationX();
    boolean that_present_universalOrientationOfCoordinateFrameX = true && that.isSetOrientationX();
    if (this_present_universalOrientationOfCoordinateFrameX || that_present_universalOrientationOfCoordinateFrameX) {
      if (!(this_present_universalOrientationOfCoordinateFrameX && that_present_universalOrientationOfCoordinateFrameX))
        return false;
      if (this.orientationX != that.orientationX)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Orders first by class name when classes differ, then field by field in id order: an unset
   * field sorts before a set one, and only when both are set are the values compared. For example,
   * an instance with a null origin sorts before one with an origin, whatever the other fields
   * hold.
   */
  public int compareTo(HomogeneousOrthonormalMatrix2d other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    HomogeneousOrthonormalMatrix2d typedOther = (HomogeneousOrthonormalMatrix2d)other;

    lastComparison = Boolean.valueOf(isSetOrigin()).compareTo(typedOther.isSetOrigin());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetOrigin()) {
      lastComparison = TBaseHelper.compareTo(this.origin, typedOther.origin);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetUnitVectorLength()).compareTo(typedOther.isSetUnitVectorLength());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUnitVectorLength()) {
      lastComparison = TBaseHelper.compareTo(this.unitVectorLength, typedOther.unitVectorLength);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetRightHanded()).compareTo(typedOther.isSetRightHanded());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRightHanded()) {
      lastComparison = TBaseHelper.compareTo(this.rightHanded, typedOther.rightHanded);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetOrientationX()).compareTo(typedOther.isSetOrientationX());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetOrientationX()) {
      lastComparison = TBaseHelper.compareTo(this.orientationX, typedOther.orientationX);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public Field fieldForId(int fieldId) {
    return Field.findByThriftId(fieldId);
  }

  /**
   * Reads fields in any order until STOP; a field whose wire type does not match, or whose id is
   * unknown, is skipped rather than failing. Fields absent from the input keep whatever this
   * object already held, because nothing is cleared first.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id) {
        case 1: // UNIVERSAL_LOCATION_OF_COORDINATE_FRAME_ORIGIN
          if (field.type == TType.STRUCT) {
            // A fresh Point2d replaces any existing origin before it reads its own nested struct
            // from the same protocol.
            this.origin = new Point2d();
            this.origin.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // UNIVERSAL_LENGTH_OF_COORDINATE_FRAME_UNIT_VECTOR
          if (field.type == TType.DOUBLE) {
            this.unitVectorLength = iprot.readDouble();
            setUnitVectorLengthIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // LOCAL_COORDINATE_FRAME_IS_RIGHT_HANDED
          if (field.type == TType.BOOL) {
            this.rightHanded = iprot.readBool();
            setRightHandedIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // UNIVERSAL_ORIENTATION_OF_COORDINATE_FRAME_X
          if (field.type == TType.DOUBLE) {
            this.orientationX = iprot.readDouble();
            setOrientationXIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // check for required fields of primitive type
    if (!isSetUnitVectorLength()) {
      throw new TProtocolException("Required field 'universalLengthOfCoordinateFrameUnitVector' was not found in serialized data! Struct: " + toString());
    }
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    // Validation runs before anything is written, so a failure cannot leave a half-written struct
    // on the protocol.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // A null origin is simply left out.
    if (this.origin != null) {
      oprot.writeFieldBegin(ORIGIN_DESC);
      this.origin.write(oprot);
      oprot.writeFieldEnd();
    }
    // Written on every call, even when the presence bit is clear, in which case 0.0 or a stale
    // value goes out.
    oprot.writeFieldBegin(UNIT_LENGTH_DESC);
    oprot.writeDouble(this.unitVectorLength);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(RIGHT_HANDED_DESC);
    oprot.writeBool(this.rightHanded);
    oprot.writeFieldEnd();
    // Emitted only when the presence bit is set, matching its optional requirement.
    if (isSetOrientationX()) {
      oprot.writeFieldBegin(ORIENTATION_X_DESC);
      oprot.writeDouble(this.orientationX);
      oprot.writeFieldEnd();
    }
    // The STOP marker is what ends the field loop in read; without it a reader would keep
    // consuming the following bytes as fields.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("HomogeneousOrthonormalMatrix2d(");
    boolean first = true;

    sb.append("universalLocationOfCoordinateFrameOrigin:");
    if (this.origin == null) {
      sb.append("null");
    } else {
      sb.append(this.origin);
    }
    // The flag is already false after origin, so each later field always gets its comma separator.
    first = false;
    if (!first) sb.append(", ");
    sb.append("universalLengthOfCoordinateFrameUnitVector:");
    sb.append(this.unitVectorLength);
    first = false;
    if (!first) sb.append(", ");
    sb.append("localCoordinateFrameIsRightHanded:");
    sb.append(this.rightHanded);
    first = false;
    if (isSetOrientationX()) {
      if (!first) sb.append(", ");
      sb.append("universalOrientationOfCoordinateFrameX:");
      sb.append(this.orientationX);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Performs no checks, so write proceeds even when unitVectorLength was never set; the
   * required-field check happens only in read, before it calls this method.
   */
  public void validate() throws TException {
  }

}
