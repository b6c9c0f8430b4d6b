/*
 * Holds two double values plus a two-bit BitSet recording which of them has been assigned, and
 * serializes them through an Apache Thrift protocol. The setters, setFieldValue and read store a
 * value and raise its bit, while the unset methods and clear lower it. The nested Field enum maps
 * wire ids 1 and 2 onto the members for read to dispatch on. The first member is marked REQUIRED,
 * and read throws TProtocolException when the input never supplies it. write emits both members
 * regardless of bits, and compareTo orders by set-state and then value, in id order.
 */
package com.daltato.geo.magnetic;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class MagneticFieldReference implements Serializable, Cloneable, org.apache.thrift.TBase<MagneticFieldReference,MagneticFieldReference.Field>  {

  /**
   * Struct header passed to writeStructBegin in write.
   */
  private static final org.apache.thrift.protocol.TStruct structDesc = new org.apache.thrift.protocol.TStruct("MagneticFieldReference");

  /**
   * Wire descriptors whose ids 1 and 2 must agree with read's case labels and
   * Field.findByThriftId.
   */
  private static final org.apache.thrift.protocol.TField UNIVERSAL_HEADING_TOWARD_MAGNETIC_NORTH_DESC = new org.apache.thrift.protocol.TField("universalHeadingTowardMagneticNorth", org.apache.thrift.protocol.TType.DOUBLE, (short)1);
  private static final org.apache.thrift.protocol.TField SIGMA_DESC = new org.apache.thrift.protocol.TField("sigma", org.apache.thrift.protocol.TType.DOUBLE, (short)2);

  /**
   * Bit 0 tracks universalHeadingTowardMagneticNorth and bit 1 tracks sigma. No all-values
   * constructor exists, so a new instance keeps both bits clear until a setter, setFieldValue or
   * read assigns a value.
   */
  private java.util.BitSet __isset_bit_vector = new java.util.BitSet(2);
  public double universalHeadingTowardMagneticNorth;
  public double sigma;

  /** The set of fields this struct contains, along with a lookup by field id. */
  public enum Field implements org.apache.thrift.TFieldIdEnum {
    /**
     * Each constant pairs the wire id with the member name; the ids must match the descriptors
     * above.
     */
    UNIVERSAL_HEADING_TOWARD_MAGNETIC_NORTH((short)1, "universalHeadingTowardMagneticNorth"),
    SIGMA((short)2, "sigma");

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
      // Unknown ids return null instead of throwing, for example findByThriftId(3).
      switch(fieldId) {
        case 1: // UNIVERSAL_HEADING_TOWARD_MAGNETIC_NORTH
          return UNIVERSAL_HEADING_TOWARD_MAGNETIC_NORTH;
        case 2: // SIGMA
          return SIGMA;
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

  public static final java.util.Map<Field, org.apache.thrift.meta_data.FieldMetaData> metaDataMap;
  static {
    Map<Field, org.apache.thrift.meta_data.FieldMetaData> tmpMap = new EnumMap<Field, org.apache.thrift.meta_data.FieldMetaData>(Field.class);
    // The heading is recorded as REQUIRED and sigma as DEFAULT; in this class the REQUIRED flag is
    // enforced by the explicit check at the end of read.
    tmpMap.put(Field.UNIVERSAL_HEADING_TOWARD_MAGNETIC_NORTH, new org.apache.thrift.meta_data.FieldMetaData("universalHeadingTowardMagneticNorth", org.apache.thrift.TFieldRequirementType.REQUIRED, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.DOUBLE)));
    tmpMap.put(Field.SIGMA, new org.apache.thrift.meta_data.FieldMetaData("sigma", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.DOUBLE)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the map in Thrift's metadata registry under this class, for lookup without an
    // instance.
    org.apache.thrift.meta_data.FieldMetaData.addStructMetaDataMap(MagneticFieldReference.class, metaDataMap);
  }

  /**
   * Both bits start clear and both values start at 0.0; because write ignores bits, writing such
   * an instance sends a heading of 0.0, which a reader then treats as present.
   */
  public MagneticFieldReference() {
  }

  /**
   * Clearing and then OR-ing copies the other bits exactly; both members are primitives, so the
   * copy shares no mutable state with other.
   */
  public MagneticFieldReference(MagneticFieldReference other) {
    __isset_bit_vector.clear();
    __isset_bit_vector.or(other.__isset_bit_vector);
    this.universalHeadingTowardMagneticNorth = other.universalHeadingTowardMagneticNorth;
    this.sigma = other.sigma;
  }

  public MagneticFieldReference deepCopy() {
    return new MagneticFieldReference(this);
  }

  @Override
  public void clear() {
    // Lowers both bits and zeroes both values, so the result matches a newly constructed instance.
    setUniversalHeadingTowardMagneticNorthIsSet(false);
    this.universalHeadingTowardMagneticNorth = 0.0;
    setSigmaIsSet(false);
    this.sigma = 0.0;
  }

  public double getUniversalHeadingTowardMagneticNorth() {
    return this.universalHeadingTowardMagneticNorth;
  }

  /**
   * Raises bit 0 and returns this, so calls can be chained with setSigma.
   */
  public MagneticFieldReference setUniversalHeadingTowardMagneticNorth(double universalHeadingTowardMagneticNorth) {
    this.universalHeadingTowardMagneticNorth = universalHeadingTowardMagneticNorth;
    setUniversalHeadingTowardMagneticNorthIsSet(true);
    return this;
  }

  /**
   * Only the bit is lowered, here and in unsetSigma; the value stays readable through the getter
   * and is still written by write.
   */
  public void unsetUniversalHeadingTowardMagneticNorth() {
    __isset_bit_vector.clear(0);
  }

  /** Returns true if field universalHeadingTowardMagneticNorth is set (has been assigned a value) and false otherwise */
  public boolean isSetUniversalHeadingTowardMagneticNorth() {
    return __isset_bit_vector.get(0);
  }

  public void setUniversalHeadingTowardMagneticNorthIsSet(boolean value) {
    __isset_bit_vector.set(0, value);
  }

  public double getSigma() {
    return this.sigma;
  }

  public MagneticFieldReference setSigma(double sigma) {
    this.sigma = sigma;
    setSigmaIsSet(true);
    return this;
  }

  public void unsetSigma() {
    __isset_bit_vector.clear(1);
  }

  /** Returns true if field sigma is set (has been assigned a value) and false otherwise */
  public boolean isSetSigma() {
    return __isset_bit_vector.get(1);
  }

  public void setSigmaIsSet(boolean value) {
    __isset_bit_vector.set(1, value);
  }

  /**
   * A null value unsets the member; otherwise the value must be a boxed Double. For example,
   * setFieldValue(SIGMA, 1) autoboxes an Integer and the cast throws ClassCastException.
   */
  public void setFieldValue(Field field, Object value) {
    switch (field) {
    case UNIVERSAL_HEADING_TOWARD_MAGNETIC_NORTH:
      if (value == null) {
        unsetUniversalHeadingTowardMagneticNorth();
      } else {
        setUniversalHeadingTowardMagneticNorth((Double)value);
      }
      break;

    case SIGMA:
      if (value == null) {
        unsetSigma();
      } else {
        setSigma((Double)value);
      }
      break;

    }
  }

  /**
   * Boxes the stored value whether or not its bit is set, so an unset member does not come back as
   * null.
   */
  public Object getFieldValue(Field field) {
    switch (field) {
    case UNIVERSAL_HEADING_TOWARD_MAGNETIC_NORTH:
      return Double.valueOf(getUniversalHeadingTowardMagneticNorth());

    case SIGMA:
      return Double.valueOf(getSigma());

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(Field field) {
    // Rejects a null field with IllegalArgumentException before the enum switch.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case UNIVERSAL_HEADING_TOWARD_MAGNETIC_NORTH:
      return isSetUniversalHeadingTowardMagneticNorth();
    case SIGMA:
      return isSetSigma();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof MagneticFieldReference)
      return this.equals((MagneticFieldReference)that);
    return false;
  }

  /**
   * Presence is fixed at true, so bits are ignored and only the two values are compared with ==; a
   * NaN in either member makes the result false even against itself.
   */
  public boolean equals(MagneticFieldReference that) {
    if (that == null)
      return false;

    boolean this_present_universalHeadingTowardMagneticNorth = true;
    boolean that_present_universalHeadingTowardMagneticNorth = true;
    if (this_present_universalHeadingTowardMagneticNorth || that_present_universalHeadingTowardMagneticNorth) {
      if (!(this_present_universalHeadingTowardMagneticNorth && that_present_universalHeadingTowardMagneticNorth))
        return false;
      if (this.universalHeadingTowardMagneticNorth != that.universalHeadingTowardMagneticNorth)
        return false;
    }

    boolean this_present_sigma = true;
    boolean that_present_sigma = true;
    if (this_present_sigma || that_present_sigma) {
      if (!(this_present_sigma && that_present_sigma))
        return false;
      if (this.sigma != that.sigma)
        return false;
    }

    return true;
  }

  /**
   * Every instance returns one constant, so instances that equals treats as equal always share a
   * hash.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * The heading is compared first and sigma second. In each step an unset side sorts before a set
   * side, and values are compared only when this side's bit is set. For example, two instances
   * with the same heading and sigma set only on other return a negative result.
   */
  @Override
  public int compareTo(MagneticFieldReference other) {
    // Different runtime classes are ordered by class name instead of by contents.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    MagneticFieldReference typedOther = (MagneticFieldReference)other;

    lastComparison = Boolean.valueOf(isSetUniversalHeadingTowardMagneticNorth()).compareTo(typedOther.isSetUniversalHeadingTowardMagneticNorth());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUniversalHeadingTowardMagneticNorth()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.universalHeadingTowardMagneticNorth, typedOther.universalHeadingTowardMagneticNorth);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetSigma()).compareTo(typedOther.isSetSigma());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSigma()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.sigma, typedOther.sigma);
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
   * Loops until STOP, skipping unknown ids. The required check runs only after the loop because
   * fields may arrive in any order. Nothing is cleared first, so a heading set before read began
   * already satisfies that check.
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
        case 1: // UNIVERSAL_HEADING_TOWARD_MAGNETIC_NORTH
          // A heading sent with a non-DOUBLE type is skipped and its bit stays as it was; on a
          // fresh instance the required check below then throws.
          if (field.type == org.apache.thrift.protocol.TType.DOUBLE) {
            this.universalHeadingTowardMagneticNorth = iprot.readDouble();
            setUniversalHeadingTowardMagneticNorthIsSet(true);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // SIGMA
          if (field.type == org.apache.thrift.protocol.TType.DOUBLE) {
            this.sigma = iprot.readDouble();
            setSigmaIsSet(true);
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

    // the required heading field must have been present in the input
    if (!isSetUniversalHeadingTowardMagneticNorth()) {
      // The message embeds toString(), which prints the stored values whether or not they are set.
      throw new org.apache.thrift.protocol.TProtocolException("Required field 'universalHeadingTowardMagneticNorth' was not found in serialized data! Struct: " + toString());
    }
    validate();
  }

  /**
   * Emits both members whatever their bits say, so an instance whose heading was never set is
   * still written with its stored value.
   */
  public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
    validate();

    oprot.writeStructBegin(structDesc);
    oprot.writeFieldBegin(UNIVERSAL_HEADING_TOWARD_MAGNETIC_NORTH_DESC);
    oprot.writeDouble(this.universalHeadingTowardMagneticNorth);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(SIGMA_DESC);
    oprot.writeDouble(this.sigma);
    oprot.writeFieldEnd();
    // The STOP marker ends the field loop on the reading side.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public java.lang.String toString() {
    // Prints both values in id order without consulting the bits, for example
    // MagneticFieldReference(universalHeadingTowardMagneticNorth:90.0, sigma:1.5).
    java.lang.StringBuilder sb = new java.lang.StringBuilder("MagneticFieldReference(");
    boolean first = true;

    sb.append("universalHeadingTowardMagneticNorth:");
    sb.append(this.universalHeadingTowardMagneticNorth);
    first = false;
    if (!first) sb.append(", ");
    sb.append("sigma:");
    sb.append(this.sigma);
    sb.append(")");
    return sb.toString();
  }

  /**
   * The body is empty; the required-field check lives only in read.
   */
  public void validate() throws org.apache.thrift.TException {
  }

}
