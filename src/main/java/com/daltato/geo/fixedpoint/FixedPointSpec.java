/*
 * Holds two double values and one 32-bit integer, plus a three-bit BitSet recording which of them
 * has been assigned, and moves them to and from an Apache Thrift protocol. The typed setters,
 * setFieldValue, the all-values constructor and read each store a value and then raise its bit.
 * The unset methods and clear lower bits, and clear also zeroes the values. The nested Field enum
 * maps wire ids 1 to 3 onto the members, and read dispatches on those ids. write emits all three
 * members in id order, and compareTo walks the members in that same order, comparing set-state
 * first and then value.
 */
package com.daltato.geo.fixedpoint;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class FixedPointSpec implements Serializable, Cloneable, org.apache.thrift.TBase<FixedPointSpec,FixedPointSpec.Field>  {

  /**
   * Struct header passed to writeStructBegin at the start of write.
   */
  private static final org.apache.thrift.protocol.TStruct structDesc = new org.apache.thrift.protocol.TStruct("FixedPointSpec");

  /**
   * Wire descriptors pairing each member's name with its Thrift type and id; write passes them to
   * writeFieldBegin, so ids 1, 2 and 3 must agree with the case labels in read and in
   * Field.findByThriftId.
   */
  private static final org.apache.thrift.protocol.TField FIXED_TO_FLOAT_SCALE_DESC = new org.apache.thrift.protocol.TField("fixedToFloatScale", org.apache.thrift.protocol.TType.DOUBLE, (short)1);
  private static final org.apache.thrift.protocol.TField FIXED_TO_FLOAT_OFFSET_DESC = new org.apache.thrift.protocol.TField("fixedToFloatOffset", org.apache.thrift.protocol.TType.DOUBLE, (short)2);
  private static final org.apache.thrift.protocol.TField BITS_DESC = new org.apache.thrift.protocol.TField("bits", org.apache.thrift.protocol.TType.I32, (short)3);

  /**
   * Bit 0 tracks fixedToFloatScale, bit 1 fixedToFloatOffset and bit 2 bits; the members are
   * primitives that cannot be null, so this vector is the only record of whether a value was
   * assigned, and it is copied, compared and cleared alongside the values.
   */
  private java.util.BitSet __isset_bit_vector = new java.util.BitSet(3);
  public double fixedToFloatScale;
  public double fixedToFloatOffset;
  public int bits;

  /** The set of fields this struct contains, along with a lookup by field id. */
  public enum Field implements org.apache.thrift.TFieldIdEnum {
    /**
     * Each constant carries the numeric wire id and the member name; the ids here must match the
     * descriptors declared above.
     */
    FIXED_TO_FLOAT_SCALE((short)1, "fixedToFloatScale"),
    FIXED_TO_FLOAT_OFFSET((short)2, "fixedToFloatOffset"),
    BITS((short)3, "bits");

    private static final java.util.Map<java.lang.String, Field> byName = new java.util.HashMap<java.lang.String, Field>();

    static {
      for (Field field : java.util.EnumSet.allOf(Field.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the Field constant that matches fieldId, or null if its not found.
     */
    public static Field findByThriftId(int fieldId) {
      // Unknown ids return null rather than throwing, so findByThriftId(4) yields null and callers
      // such as fieldForId must be ready for it.
      switch(fieldId) {
        case 1: // FIXED_TO_FLOAT_SCALE
          return FIXED_TO_FLOAT_SCALE;
        case 2: // FIXED_TO_FLOAT_OFFSET
          return FIXED_TO_FLOAT_OFFSET;
        case 3: // BITS
          return BITS;
        default:
          return null;
      }
    }

    private final short _thriftId;
    private final java.lang.String _fieldName;

    Field(short thriftId, java.lang.String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public java.lang.String getFieldName() {
      return _fieldName;
    }
  }

  /**
   * Built once in the static block below as an unmodifiable EnumMap keyed by Field; all three
   * members are marked DEFAULT, and read raises no error when any of them is absent.
   */
  public static final java.util.Map<Field, org.apache.thrift.meta_data.FieldMetaData> metaDataMap;
  static {
    Map<Field, org.apache.thrift.meta_data.FieldMetaData> tmpMap = new EnumMap<Field, org.apache.thrift.meta_data.FieldMetaData>(Field.class);
    tmpMap.put(Field.FIXED_TO_FLOAT_SCALE, new org.apache.thrift.meta_data.FieldMetaData("fixedToFloatScale", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.DOUBLE)));
    tmpMap.put(Field.FIXED_TO_FLOAT_OFFSET, new org.apache.thrift.meta_data.FieldMetaData("fixedToFloatOffset", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.DOUBLE)));
    tmpMap.put(Field.BITS, new org.apache.thrift.meta_data.FieldMetaData("bits", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the map in Thrift's metadata registry under this class, so library code can look
    // up the member descriptions without an instance.
    org.apache.thrift.meta_data.FieldMetaData.addStructMetaDataMap(FixedPointSpec.class, metaDataMap);
  }

  /**
   * All bits start clear and the values start at 0.0, 0.0 and 0.
   */
  public FixedPointSpec() {
  }

  public FixedPointSpec(
    double fixedToFloatScale,
    double fixedToFloatOffset,
    int bits)
  {
    // Each assignment is followed by raising its bit, so unlike the no-argument constructor the
    // result reports all three members as set.
    this();
    this.fixedToFloatScale = fixedToFloatScale;
    setFixedToFloatScaleIsSet(true);
    this.fixedToFloatOffset = fixedToFloatOffset;
    setFixedToFloatOffsetIsSet(true);
    this.bits = bits;
    setBitsIsSet(true);
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public FixedPointSpec(FixedPointSpec other) {
    // Clearing first and then OR-ing in the other vector gives an exact copy of its bits; the
    // members are primitives, so the new instance shares no mutable state with other.
    __isset_bit_vector.clear();
    __isset_bit_vector.or(other.__isset_bit_vector);
    this.fixedToFloatScale = other.fixedToFloatScale;
    this.fixedToFloatOffset = other.fixedToFloatOffset;
    this.bits = other.bits;
  }

  public FixedPointSpec deepCopy() {
    return new FixedPointSpec(this);
  }

  @Override
  public void clear() {
    // Lowers each bit and zeroes its value, so a cleared instance matches a freshly constructed
    // one in both bits and values.
    setFixedToFloatScaleIsSet(false);
    this.fixedToFloatScale = 0.0;
    setFixedToFloatOffsetIsSet(false);
    this.fixedToFloatOffset = 0.0;
    setBitsIsSet(false);
    this.bits = 0;
  }

  public double getFixedToFloatScale() {
    return this.fixedToFloatScale;
  }

  /**
   * Returns this for chaining. For example, new
   * FixedPointSpec().setBits(16).setFixedToFloatOffset(0.5) leaves only the scale bit clear.
   */
  public FixedPointSpec setFixedToFloatScale(double fixedToFloatScale) {
    this.fixedToFloatScale = fixedToFloatScale;
    setFixedToFloatScaleIsSet(true);
    return this;
  }

  /**
   * Only the bit is lowered; the stored value stays, so the getter still returns it and write
   * still emits it, and the same holds for the other unset methods.
   */
  public void unsetFixedToFloatScale() {
    __isset_bit_vector.clear(0);
  }

  /** Returns true if field fixedToFloatScale is set (has been assigned a value) and false otherwise */
  public boolean isSetFixedToFloatScale() {
    return __isset_bit_vector.get(0);
  }

  public void setFixedToFloatScaleIsSet(boolean value) {
    __isset_bit_vector.set(0, value);
  }

  public double getFixedToFloatOffset() {
    return this.fixedToFloatOffset;
  }

  public FixedPointSpec setFixedToFloatOffset(double fixedToFloatOffset) {
    this.fixedToFloatOffset = fixedToFloatOffset;
    setFixedToFloatOffsetIsSet(true);
    return this;
  }

  public void unsetFixedToFloatOffset() {
    __isset_bit_vector.clear(1);
  }

  /** Returns true if field fixedToFloatOffset is set (has been assigned a value) and false otherwise */
  public boolean isSetFixedToFloatOffset() {
    return __isset_bit_vector.get(1);
  }

  public void setFixedToFloatOffsetIsSet(boolean value) {
    __isset_bit_vector.set(1, value);
  }

  public int getBits() {
    return this.bits;
  }

  public FixedPointSpec setBits(int bits) {
    this.bits = bits;
    setBitsIsSet(true);
    return this;
  }

  public void unsetBits() {
    __isset_bit_vector.clear(2);
  }

  /** Returns true if field bits is set (has been assigned a value) and false otherwise */
  public boolean isSetBits() {
    return __isset_bit_vector.get(2);
  }

  public void setBitsIsSet(boolean value) {
    __isset_bit_vector.set(2, value);
  }

  /**
   * A null value unsets the member. A non-null value must be a boxed Double for the first two
   * cases and an Integer for BITS, otherwise the cast throws ClassCastException. A null field
   * makes the enum switch throw NullPointerException.
   */
  public void setFieldValue(Field field, Object value) {
    switch (field) {
    case FIXED_TO_FLOAT_SCALE:
      if (value == null) {
        unsetFixedToFloatScale();
      } else {
        setFixedToFloatScale((Double)value);
      }
      break;

    case FIXED_TO_FLOAT_OFFSET:
      if (value == null) {
        unsetFixedToFloatOffset();
      } else {
        setFixedToFloatOffset((Double)value);
      }
      break;

    case BITS:
      if (value == null) {
        unsetBits();
      } else {
        setBits((Integer)value);
      }
      break;

    }
  }

  /**
   * Boxes the current value whether or not its bit is set, so an unset member comes back as its
   * stored number, not as null.
   */
  public Object getFieldValue(Field field) {
    switch (field) {
    case FIXED_TO_FLOAT_SCALE:
      return Double.valueOf(getFixedToFloatScale());

    case FIXED_TO_FLOAT_OFFSET:
      return Double.valueOf(getFixedToFloatOffset());

    case BITS:
      return Integer.valueOf(getBits());

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(Field field) {
    // A null field is rejected here with IllegalArgumentException before the enum switch is
    // reached.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case FIXED_TO_FLOAT_SCALE:
      return isSetFixedToFloatScale();
    case FIXED_TO_FLOAT_OFFSET:
      return isSetFixedToFloatOffset();
    case BITS:
      return isSetBits();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof FixedPointSpec)
      return this.equals((FixedPointSpec)that);
    return false;
  }

  /**
   * The presence flags are fixed at true, so the bit vector plays no part: two instances are equal
   * when all three values match under ==, whichever bits are set. Under ==, a NaN value is unequal
   * even to itself, and 0.0 equals -0.0.
   */
  public boolean equals(FixedPointSpec that) {
    if (that == null)
      return false;

    boolean this_present_fixedToFloatScale = true;
    boolean that_present_fixedToFloatScale = true;
    if (this_present_fixedToFloatScale || that_present_fixedToFloatScale) {
      if (!(this_present_fixedToFloatScale && that_present_fixedToFloatScale))
        return false;
      if (this.fixedToFloatScale != that.fixedToFloatScale)
        return false;
    }

    boolean this_present_fixedToFloatOffset = true;
    boolean that_present_fixedToFloatOffset = true;
    if (this_present_fixedToFloatOffset || that_present_fixedToFloatOffset) {
      if (!(this_present_fixedToFloatOffset && that_present_fixedToFloatOffset))
        return false;
      if (this.fixedToFloatOffset != that.fixedToFloatOffset)
        return false;
    }

    boolean this_present_bits = true;
    boolean that_present_bits = true;
    if (this_present_bits || that_present_bits) {
      if (!(this_present_bits && that_present_bits))
        return false;
      if (this.bits != that.bits)
        return false;
    }

    return true;
  }

  /**
   * Every instance returns the same constant, so instances that equals treats as equal always
   * share a hash.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Members are compared in id order. For each member, an unset side sorts before a set side,
   * because Boolean false compares below true. Values are compared only when this side's bit is
   * set. For example, if this leaves the scale unset and other sets it, the result is negative
   * without reading any value. Stored values of members unset on both sides are skipped here,
   * while equals still compares them.
   */
  @Override
  public int compareTo(FixedPointSpec other) {
    // Instances of different runtime classes, such as a subclass, are ordered by class name rather
    // than by contents.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    FixedPointSpec typedOther = (FixedPointSpec)other;

    lastComparison = Boolean.valueOf(isSetFixedToFloatScale()).compareTo(typedOther.isSetFixedToFloatScale());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetFixedToFloatScale()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.fixedToFloatScale, typedOther.fixedToFloatScale);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetFixedToFloatOffset()).compareTo(typedOther.isSetFixedToFloatOffset());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetFixedToFloatOffset()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.fixedToFloatOffset, typedOther.fixedToFloatOffset);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetBits()).compareTo(typedOther.isSetBits());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetBits()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.bits, typedOther.bits);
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
   * Reads fields until a STOP marker, so wire order does not matter and unknown ids are skipped.
   * Nothing is cleared first, so members absent from the input keep their earlier values and bits.
   */
  public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
    org.apache.thrift.protocol.TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == org.apache.thrift.protocol.TType.STOP) { 
        break;
      }
      switch (field.id) {
        case 1: // FIXED_TO_FLOAT_SCALE
          // A known id arriving with another type is skipped rather than failing. For example, id
          // 3 sent as DOUBLE leaves bits and its flag untouched.
          if (field.type == org.apache.thrift.protocol.TType.DOUBLE) {
            this.fixedToFloatScale = iprot.readDouble();
            setFixedToFloatScaleIsSet(true);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // FIXED_TO_FLOAT_OFFSET
          if (field.type == org.apache.thrift.protocol.TType.DOUBLE) {
            this.fixedToFloatOffset = iprot.readDouble();
            setFixedToFloatOffsetIsSet(true);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // BITS
          if (field.type == org.apache.thrift.protocol.TType.I32) {
            this.bits = iprot.readI32();
            setBitsIsSet(true);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // validate has an empty body, so any combination of present members is accepted.
    validate();
  }

  /**
   * Writes all three members whatever their bits say, so an unset member still goes out with its
   * stored value (0 after clear), and reading the output back marks all three as set.
   */
  public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
    validate();

    oprot.writeStructBegin(structDesc);
    oprot.writeFieldBegin(FIXED_TO_FLOAT_SCALE_DESC);
    oprot.writeDouble(this.fixedToFloatScale);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(FIXED_TO_FLOAT_OFFSET_DESC);
    oprot.writeDouble(this.fixedToFloatOffset);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(BITS_DESC);
    oprot.writeI32(this.bits);
    oprot.writeFieldEnd();
    // The STOP marker is what ends the field loop in read.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public java.lang.String toString() {
    // Prints the values in id order without consulting the bits, for example
    // FixedPointSpec(fixedToFloatScale:2.0, fixedToFloatOffset:0.5, bits:16).
    java.lang.StringBuilder sb = new java.lang.StringBuilder("FixedPointSpec(");
    boolean first = true;

    sb.append("fixedToFloatScale:");
    sb.append(this.fixedToFloatScale);
    first = false;
    if (!first) sb.append(", ");
    sb.append("fixedToFloatOffset:");
    sb.append(this.fixedToFloatOffset);
    first = false;
    if (!first) sb.append(", ");
    sb.append("bits:");
    sb.append(this.bits);
    sb.append(")");
    return sb.toString();
  }

  /**
   * The body is empty, so calling it from read and write adds no constraint on content.
   */
  public void validate() throws org.apache.thrift.TException {
  }

}
