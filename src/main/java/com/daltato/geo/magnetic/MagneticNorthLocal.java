/*
 * Holds a two-component horizontal vector, a rightward double and a forward double, as an Apache
 * Thrift struct that can be serialized through any TProtocol. Each component has a value field
 * plus a bit in setFields that records whether it was assigned. Setters, the all-args constructor
 * and read turn the bit on, while unset and clear turn it off. The nested enum maps Thrift field
 * ids 1 and 2 to the two components, and a static block registers their metadata with Thrift when
 * the class loads. isEqualTo and toString use the raw values, while compareTo first orders by the
 * set bits.
 */
package com.daltato.geo.magnetic;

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

public class MagneticNorthLocal implements Serializable, Cloneable, TBase<MagneticNorthLocal, MagneticNorthLocal.MagneticNorthLocalField> {
  /**
   * Struct descriptor that write passes to writeStructBegin; it carries only the struct name.
   */
  private static final TStruct structDesc = new TStruct("MagneticNorthLocal");

  /**
   * Field headers used by write; their ids and DOUBLE type must agree with the cases in read and
   * the enum, or a round trip would skip the value.
   */
  private static final TField rightwardField = new TField("magneticNorthRightwardComponent",
      TType.DOUBLE, (short)1);
  private static final TField forwardField = new TField("magneticNorthForwardComponent",
      TType.DOUBLE, (short)2);

  /**
   * Bit 0 tracks the rightward component and bit 1 the forward one; the doubles alone cannot tell
   * an assigned 0.0 from a never-set field.
   */
  private BitSet setFields = new BitSet(2);
  public double rightwardComponent;
  public double forwardComponent;

  /**
   * Binds each component to its Thrift field id and wire name; read, fromThriftId and the metadata
   * map all key on these ids.
   */
  public enum MagneticNorthLocalField implements TFieldIdEnum {
    MAGNETIC_NORTH_RIGHTWARD_COMPONENT((short)1, "magneticNorthRightwardComponent"),
    MAGNETIC_NORTH_FORWARD_COMPONENT((short)2, "magneticNorthForwardComponent");

    private static final Map<String, MagneticNorthLocalField> fieldsByName;

    static {
      // Filled once at class load, keyed by each constant's wire name from getFieldName.
      fieldsByName = new HashMap<String, MagneticNorthLocalField>();
      for (MagneticNorthLocalField field : EnumSet.allOf(MagneticNorthLocalField.class)) {
        fieldsByName.put(field.getFieldName(), field);
      }
    }

    /**
     * Returns null for any id other than 1 or 2, so callers such as fieldForId must handle an
     * unknown id.
     */
    public static MagneticNorthLocalField fromThriftId(int fieldId) {
      switch (fieldId) {
      case 1:
        return MAGNETIC_NORTH_RIGHTWARD_COMPONENT;
      case 2:
        return MAGNETIC_NORTH_FORWARD_COMPONENT;
      default:
        return null;
      }
    }

    private final short thriftId;
    private final String fieldName;

    MagneticNorthLocalField(short thriftId, String fieldName) {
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
  public static final Map<MagneticNorthLocalField, FieldMetaData> metaDataMap;
  static {
    // Built in an EnumMap and then wrapped unmodifiable, so the published metaDataMap cannot be
    // altered; both components use the DEFAULT requirement.
    Map<MagneticNorthLocalField, FieldMetaData> tmpMap =
        new EnumMap<MagneticNorthLocalField, FieldMetaData>(MagneticNorthLocalField.class);
    tmpMap.put(MagneticNorthLocalField.MAGNETIC_NORTH_RIGHTWARD_COMPONENT,
        new FieldMetaData("magneticNorthRightwardComponent",
        TFieldRequirementType.DEFAULT,
        new FieldValueMetaData(TType.DOUBLE)));
    tmpMap.put(MagneticNorthLocalField.MAGNETIC_NORTH_FORWARD_COMPONENT,
        new FieldMetaData("magneticNorthForwardComponent",
        TFieldRequirementType.DEFAULT,
        new FieldValueMetaData(TType.DOUBLE)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the map in Thrift's static metadata registry under this class, once during class
    // initialization.
    FieldMetaData.addStructMetaDataMap(MagneticNorthLocal.class, metaDataMap);
  }

  public MagneticNorthLocal() {
  }

  /**
   * Copies both values and the set bits; clearing this instance's own BitSet and OR-ing other's
   * into it copies the flags without sharing the BitSet, so a later unset on either object leaves
   * the other unchanged; a null other throws NullPointerException.
   */
  public MagneticNorthLocal(MagneticNorthLocal other) {
    this.setFields.clear();
    this.setFields.or(other.setFields);
    this.rightwardComponent = other.rightwardComponent;
    this.forwardComponent = other.forwardComponent;
  }

  /**
   * Marks both components set, so a 0.0 passed here still counts as assigned.
   */
  public MagneticNorthLocal(
      double magneticNorthRightwardComponent,
      double magneticNorthForwardComponent) {
    this();
    this.rightwardComponent = magneticNorthRightwardComponent;
    setRightwardComponentSet(true);
    this.forwardComponent = magneticNorthForwardComponent;
    setForwardComponentSet(true);
  }

  @Override
  public MagneticNorthLocal deepCopy() {
    return new MagneticNorthLocal(this);
  }

  @Override
  public void clear() {
    setRightwardComponentSet(false);
    // The values are zeroed together with the bits, returning the object to the no-arg
    // constructor's state.
    this.rightwardComponent = 0.0;
    setForwardComponentSet(false);
    this.forwardComponent = 0.0;
  }

  public double getRightwardComponent() {
    return this.rightwardComponent;
  }

  /**
   * Returns this so calls can chain, e.g. new
   * MagneticNorthLocal().setRightwardComponent(0.5).setForwardComponent(-0.2) sets both bits.
   */
  public MagneticNorthLocal setRightwardComponent(double magneticNorthRightwardComponent) {
    this.rightwardComponent = magneticNorthRightwardComponent;
    setRightwardComponentSet(true);
    return this;
  }

  /**
   * Clears only the bit; the old value stays in the field, is still returned by the getter and is
   * still written by write.
   */
  public void unsetRightwardComponent() {
    this.setFields.clear(0);
  }

  public boolean isRightwardComponentSet() {
    return this.setFields.get(0);
  }

  public void setRightwardComponentSet(boolean value) {
    this.setFields.set(0, value);
  }

  public double getForwardComponent() {
    return this.forwardComponent;
  }

  public MagneticNorthLocal setForwardComponent(double magneticNorthForwardComponent) {
    this.forwardComponent = magneticNorthForwardComponent;
    setForwardComponentSet(true);
    return this;
  }

  public void unsetForwardComponent() {
    this.setFields.clear(1);
  }

  public boolean isForwardComponentSet() {
    return this.setFields.get(1);
  }

  public void setForwardComponentSet(boolean value) {
    this.setFields.set(1, value);
  }

  /**
   * A null value unsets the component, and any other value must be a Double or the cast throws
   * ClassCastException.
   */
  @Override
  public void setFieldValue(MagneticNorthLocalField field, Object value) {
    switch (field) {
    case MAGNETIC_NORTH_RIGHTWARD_COMPONENT:
      if (value == null) {
        unsetRightwardComponent();
      } else {
        setRightwardComponent((Double)value);
      }
      break;

    case MAGNETIC_NORTH_FORWARD_COMPONENT:
      if (value == null) {
        unsetForwardComponent();
      } else {
        setForwardComponent((Double)value);
      }
      break;

    }
  }

  @Override
  public Object getFieldValue(MagneticNorthLocalField field) {
    switch (field) {
    case MAGNETIC_NORTH_RIGHTWARD_COMPONENT:
      return Double.valueOf(getRightwardComponent());

    case MAGNETIC_NORTH_FORWARD_COMPONENT:
      return Double.valueOf(getForwardComponent());

    }
    throw new IllegalStateException();
  }

  @Override
  public boolean isSet(MagneticNorthLocalField field) {
    // A null field is rejected explicitly here, before the switch.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case MAGNETIC_NORTH_RIGHTWARD_COMPONENT:
      return isRightwardComponentSet();
    case MAGNETIC_NORTH_FORWARD_COMPONENT:
      return isForwardComponentSet();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof MagneticNorthLocal)
      return this.isEqualTo((MagneticNorthLocal)that);
    return false;
  }

  /**
   * Each presence flag is hard-wired true, so only raw values decide equality and the set bits are
   * ignored; because doubles are compared with !=, a NaN component never matches, while 0.0 and
   * -0.0 compare equal.
   */
  public boolean isEqualTo(MagneticNorthLocal that) {
    if (that == null)
      return false;

    boolean this_present_magneticNorthRightwardComponent = true;
    boolean that_present_magneticNorthRightwardComponent = true;
    if (this_present_magneticNorthRightwardComponent ||
        that_present_magneticNorthRightwardComponent) {
      if (!(this_present_magneticNorthRightwardComponent && that_present_magneticNorthRightwardComponent))
        return false;
      if (this.rightwardComponent != that.rightwardComponent)
        return false;
    }

    boolean this_present_magneticNorthForwardComponent = true;
    boolean that_present_magneticNorthForwardComponent = true;
    if (this_present_magneticNorthForwardComponent ||
        that_present_magneticNorthForwardComponent) {
      if (!(this_present_magneticNorthForwardComponent && that_present_magneticNorthForwardComponent))
        return false;
      if (this.forwardComponent != that.forwardComponent)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Orders first by the rightward bit (unset sorts before set, since Boolean false compares below
   * true), then by its value, and then the same two steps for forward; a null other throws
   * NullPointerException at getClass.
   */
  @Override
  public int compareTo(MagneticNorthLocal other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    MagneticNorthLocal typedOther = (MagneticNorthLocal)other;

    lastComparison = Boolean.valueOf(isRightwardComponentSet()).compareTo(typedOther.isRightwardComponentSet());
    if (lastComparison != 0) {
      return lastComparison;
    }
    // The bits are equal at this point, so the values are compared only when both sides have the
    // component set.
    if (isRightwardComponentSet()) {
      lastComparison = TBaseHelper.compareTo(this.rightwardComponent, typedOther.rightwardComponent);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isForwardComponentSet()).compareTo(typedOther.isForwardComponentSet());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isForwardComponentSet()) {
      lastComparison = TBaseHelper.compareTo(this.forwardComponent, typedOther.forwardComponent);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Override
  public MagneticNorthLocalField fieldForId(int fieldId) {
    return MagneticNorthLocalField.fromThriftId(fieldId);
  }

  /**
   * Reads fields in whatever order they arrive until the STOP marker; an id other than 1 or 2, or
   * a known id whose type is not DOUBLE, is skipped instead of failing, and any component absent
   * from the input keeps whatever value and bit the object already had.
   */
  @Override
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
        case 1: // MAGNETIC_NORTH_RIGHTWARD_COMPONENT
          if (field.type == TType.DOUBLE) {
            this.rightwardComponent = iprot.readDouble();
            setRightwardComponentSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // MAGNETIC_NORTH_FORWARD_COMPONENT
          if (field.type == TType.DOUBLE) {
            this.forwardComponent = iprot.readDouble();
            setForwardComponentSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    validate();
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    // Both components are written every time, even when their bits are off, so an unset component
    // goes out as its current value and arrives set on the reading side.
    validate();

    oprot.writeStructBegin(structDesc);
    oprot.writeFieldBegin(rightwardField);
    oprot.writeDouble(this.rightwardComponent);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(forwardField);
    oprot.writeDouble(this.forwardComponent);
    oprot.writeFieldEnd();
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // Prints both raw values regardless of set bits, e.g.
    // MagneticNorthLocal(magneticNorthRightwardComponent:0.5, magneticNorthForwardComponent:-0.2).
    StringBuilder sb = new StringBuilder("MagneticNorthLocal(");
    boolean first = true;

    sb.append("magneticNorthRightwardComponent:");
    sb.append(this.rightwardComponent);
    first = false;
    if (!first) sb.append(", ");
    sb.append("magneticNorthForwardComponent:");
    sb.append(this.forwardComponent);
    first = false;
    sb.append(")");
    return sb.toString();
  }

  /**
   * Runs at the end of read and at the start of write, so any check added here covers both
   * directions.
   */
  public void validate() throws TException {
    // no required fields to check
  }

}
