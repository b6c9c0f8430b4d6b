/*
 * Carries one sensor sample as an Apache Thrift struct that can be serialized through any
 * TProtocol: three double axis values x, y and z, a long nanosecond timestamp, and an optional int
 * accuracy. Each field pairs with a bit in setFields, which setters, the four-value constructor
 * and read turn on, and unset and clear turn off. The enum maps Thrift ids 1 to 5 onto the fields,
 * and a static block registers their metadata with Thrift when the class loads; only accuracy is
 * OPTIONAL. That flag drives behaviour: write and toString emit accuracy only when it is set, and
 * isEqualTo checks whether it is present, while the other four fields are always written, printed
 * and compared by raw value.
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

public class SensorMeasurement implements Serializable, Cloneable, TBase<SensorMeasurement, SensorMeasurement.SensorMeasurementField> {
  /**
   * Struct descriptor passed to writeStructBegin; it carries only the struct name.
   */
  private static final TStruct structDesc = new TStruct("SensorMeasurement");

  /**
   * The ids and wire types here must agree with read's cases; e.g. a timestamp sent as I32 instead
   * of I64 would be skipped by read.
   */
  private static final TField xField = new TField("x", TType.DOUBLE, (short)1);
  private static final TField yField = new TField("y", TType.DOUBLE, (short)2);
  private static final TField zField = new TField("z", TType.DOUBLE, (short)3);
  private static final TField timestampField = new TField("timestampNanos", TType.I64, (short)4);
  private static final TField accuracyField = new TField("accuracy", TType.I32, (short)5);

  /**
   * Bits 0 to 4 follow field order: x, y, z, timestampNanos, accuracy; each isXxxSet/unsetXxx pair
   * must use the matching index.
   */
  private BitSet setFields = new BitSet(5);
  public double x;
  public double y;
  public double z;
  public long timestampNanos;
  public int accuracy;

  /**
   * Binds each field to its Thrift id and wire name; read, fromThriftId and the metadata map all
   * key on these ids.
   */
  public enum SensorMeasurementField implements TFieldIdEnum {
    X((short)1, "x"),
    Y((short)2, "y"),
    Z((short)3, "z"),
    TIMESTAMP_NANOS((short)4, "timestampNanos"),
    ACCURACY((short)5, "accuracy");

    private static final Map<String, SensorMeasurementField> fieldsByName;

    static {
      // Filled once at class load, keyed by each constant's wire name from getFieldName.
      fieldsByName = new HashMap<String, SensorMeasurementField>();
      for (SensorMeasurementField field : EnumSet.allOf(SensorMeasurementField.class)) {
        fieldsByName.put(field.getFieldName(), field);
      }
    }

    /**
     * Returns null for any id outside 1 to 5, so fieldForId callers must handle an unknown id.
     */
    public static SensorMeasurementField fromThriftId(int fieldId) {
      switch (fieldId) {
      case 1:
        return X;
      case 2:
        return Y;
      case 3:
        return Z;
      case 4:
        return TIMESTAMP_NANOS;
      case 5:
        return ACCURACY;
      default:
        return null;
      }
    }

    private final short thriftId;
    private final String fieldName;

    SensorMeasurementField(short thriftId, String fieldName) {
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
  public static final Map<SensorMeasurementField, FieldMetaData> metaDataMap;
  static {
    // Built in an EnumMap and wrapped unmodifiable before publication; accuracy alone is marked
    // OPTIONAL, matching the presence checks in write, toString and isEqualTo.
    Map<SensorMeasurementField, FieldMetaData> tmpMap =
        new EnumMap<SensorMeasurementField, FieldMetaData>(SensorMeasurementField.class);
    tmpMap.put(SensorMeasurementField.X, new FieldMetaData("x",
        TFieldRequirementType.DEFAULT,
        new FieldValueMetaData(TType.DOUBLE)));
    tmpMap.put(SensorMeasurementField.Y, new FieldMetaData("y",
        TFieldRequirementType.DEFAULT,
        new FieldValueMetaData(TType.DOUBLE)));
    tmpMap.put(SensorMeasurementField.Z, new FieldMetaData("z",
        TFieldRequirementType.DEFAULT,
        new FieldValueMetaData(TType.DOUBLE)));
    tmpMap.put(SensorMeasurementField.TIMESTAMP_NANOS, new FieldMetaData("timestampNanos",
        TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.I64)));
    tmpMap.put(SensorMeasurementField.ACCURACY, new FieldMetaData("accuracy",
        TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I32)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the map in Thrift's static metadata registry under this class, once during class
    // initialization.
    FieldMetaData.addStructMetaDataMap(SensorMeasurement.class, metaDataMap);
  }

  public SensorMeasurement() {
  }

  /**
   * Copies all five values and the set bits; OR-ing other's bits into this instance's own BitSet
   * keeps the two objects' flags independent afterwards; a null other throws NullPointerException.
   */
  public SensorMeasurement(SensorMeasurement other) {
    this.setFields.clear();
    this.setFields.or(other.setFields);
    this.x = other.x;
    this.y = other.y;
    this.z = other.z;
    this.timestampNanos = other.timestampNanos;
    this.accuracy = other.accuracy;
  }

  /**
   * Sets four bits but leaves accuracy unset, so write omits accuracy until setAccuracy is called.
   */
  public SensorMeasurement(
      double x,
      double y,
      double z,
      long timestampNanos) {
    this();
    this.x = x;
    setXSet(true);
    this.y = y;
    setYSet(true);
    this.z = z;
    setZSet(true);
    this.timestampNanos = timestampNanos;
    setTimestampNanosSet(true);
  }

  @Override
  public SensorMeasurement deepCopy() {
    return new SensorMeasurement(this);
  }

  @Override
  public void clear() {
    setXSet(false);
    this.x = 0.0;
    setYSet(false);
    this.y = 0.0;
    setZSet(false);
    this.z = 0.0;
    setTimestampNanosSet(false);
    this.timestampNanos = 0;
    setAccuracySet(false);
    this.accuracy = 0;
  }

  public double getX() {
    return this.x;
  }

  /**
   * Returns this so setters chain, e.g. new
   * SensorMeasurement().setX(1.0).setY(2.0).setZ(3.0).setTimestampNanos(1000L).
   */
  public SensorMeasurement setX(double x) {
    this.x = x;
    setXSet(true);
    return this;
  }

  /**
   * Clears only the bit; the value stays and is still returned by getX and written by write, since
   * x is not optional.
   */
  public void unsetX() {
    this.setFields.clear(0);
  }

  public boolean isXSet() {
    return this.setFields.get(0);
  }

  public void setXSet(boolean value) {
    this.setFields.set(0, value);
  }

  public double getY() {
    return this.y;
  }

  public SensorMeasurement setY(double y) {
    this.y = y;
    setYSet(true);
    return this;
  }

  public void unsetY() {
    this.setFields.clear(1);
  }

  public boolean isYSet() {
    return this.setFields.get(1);
  }

  public void setYSet(boolean value) {
    this.setFields.set(1, value);
  }

  public double getZ() {
    return this.z;
  }

  public SensorMeasurement setZ(double z) {
    this.z = z;
    setZSet(true);
    return this;
  }

  public void unsetZ() {
    this.setFields.clear(2);
  }

  public boolean isZSet() {
    return this.setFields.get(2);
  }

  public void setZSet(boolean value) {
    this.setFields.set(2, value);
  }

  public long getTimestampNanos() {
    return this.timestampNanos;
  }

  public SensorMeasurement setTimestampNanos(long timestampNanos) {
    this.timestampNanos = timestampNanos;
    setTimestampNanosSet(true);
    return this;
  }

  public void unsetTimestampNanos() {
    this.setFields.clear(3);
  }

  public boolean isTimestampNanosSet() {
    return this.setFields.get(3);
  }

  public void setTimestampNanosSet(boolean value) {
    this.setFields.set(3, value);
  }

  public int getAccuracy() {
    return this.accuracy;
  }

  /**
   * Setting accuracy, even to 0, turns on bit 4, which is what makes write and toString include
   * it.
   */
  public SensorMeasurement setAccuracy(int accuracy) {
    this.accuracy = accuracy;
    setAccuracySet(true);
    return this;
  }

  /**
   * After this, write omits accuracy and isEqualTo treats it as absent, though getAccuracy still
   * returns the old value.
   */
  public void unsetAccuracy() {
    this.setFields.clear(4);
  }

  public boolean isAccuracySet() {
    return this.setFields.get(4);
  }

  public void setAccuracySet(boolean value) {
    this.setFields.set(4, value);
  }

  /**
   * Null unsets the field; otherwise the value must be the exact boxed type: Double for the axes,
   * Long for TIMESTAMP_NANOS and Integer for ACCURACY. An Integer passed for TIMESTAMP_NANOS
   * throws ClassCastException.
   */
  @Override
  public void setFieldValue(SensorMeasurementField field, Object value) {
    switch (field) {
    case X:
      if (value == null) {
        unsetX();
      } else {
        setX((Double)value);
      }
      break;

    case Y:
      if (value == null) {
        unsetY();
      } else {
        setY((Double)value);
      }
      break;

    case Z:
      if (value == null) {
        unsetZ();
      } else {
        setZ((Double)value);
      }
      break;

    case TIMESTAMP_NANOS:
      if (value == null) {
        unsetTimestampNanos();
      } else {
        setTimestampNanos((Long)value);
      }
      break;

    case ACCURACY:
      if (value == null) {
        unsetAccuracy();
      } else {
        setAccuracy((Integer)value);
      }
      break;

    }
  }

  @Override
  public Object getFieldValue(SensorMeasurementField field) {
    switch (field) {
    case X:
      return Double.valueOf(getX());

    case Y:
      return Double.valueOf(getY());

    case Z:
      return Double.valueOf(getZ());

    case TIMESTAMP_NANOS:
      return Long.valueOf(getTimestampNanos());

    case ACCURACY:
      return Integer.valueOf(getAccuracy());

    }
    throw new IllegalStateException();
  }

  @Override
  public boolean isSet(SensorMeasurementField field) {
    // A null field is rejected explicitly here, before the switch.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case X:
      return isXSet();
    case Y:
      return isYSet();
    case Z:
      return isZSet();
    case TIMESTAMP_NANOS:
      return isTimestampNanosSet();
    case ACCURACY:
      return isAccuracySet();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof SensorMeasurement)
      return this.isEqualTo((SensorMeasurement)that);
    return false;
  }

  public boolean isEqualTo(SensorMeasurement that) {
    if (that == null)
      return false;

    // For the four non-optional fields both presence flags are hard-wired true, so only raw values
    // count; with != a NaN axis never matches, while 0.0 and -0.0 compare equal.
    boolean this_present_x = true;
    boolean that_present_x = true;
    if (this_present_x || that_present_x) {
      if (!(this_present_x && that_present_x))
        return false;
      if (this.x != that.x)
        return false;
    }

    boolean this_present_y = true;
    boolean that_present_y = true;
    if (this_present_y || that_present_y) {
      if (!(this_present_y && that_present_y))
        return false;
      if (this.y != that.y)
        return false;
    }

    boolean this_present_z = true;
    boolean that_present_z = true;
    if (this_present_z || that_present_z) {
      if (!(this_present_z && that_present_z))
        return false;
      if (this.z != that.z)
        return false;
    }

    boolean this_present_timestampNanos = true;
    boolean that_present_timestampNanos = true;
    if (this_present_timestampNanos || that_present_timestampNanos) {
      if (!(this_present_timestampNanos && that_present_timestampNanos))
        return false;
      if (this.timestampNanos != that.timestampNanos)
        return false;
    }

    // Accuracy is the one field compared by presence: if only one side has it set the samples
    // differ, and if neither does the stored values are ignored.
    boolean this_present_accuracy = isAccuracySet();
    boolean that_present_accuracy = that.isAccuracySet();
    if (this_present_accuracy || that_present_accuracy) {
      if (!(this_present_accuracy && that_present_accuracy))
        return false;
      if (this.accuracy != that.accuracy)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public int compareTo(SensorMeasurement other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    SensorMeasurement typedOther = (SensorMeasurement)other;

    lastComparison = Boolean.valueOf(isXSet()).compareTo(typedOther.isXSet());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isXSet()) {
      lastComparison = TBaseHelper.compareTo(this.x, typedOther.x);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isYSet()).compareTo(typedOther.isYSet());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isYSet()) {
      lastComparison = TBaseHelper.compareTo(this.y, typedOther.y);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isZSet()).compareTo(typedOther.isZSet());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isZSet()) {
      lastComparison = TBaseHelper.compareTo(this.z, typedOther.z);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isTimestampNanosSet()).compareTo(typedOther.isTimestampNanosSet());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isTimestampNanosSet()) {
      lastComparison = TBaseHelper.compareTo(this.timestampNanos, typedOther.timestampNanos);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isAccuracySet()).compareTo(typedOther.isAccuracySet());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isAccuracySet()) {
      lastComparison = TBaseHelper.compareTo(this.accuracy, typedOther.accuracy);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Override
  public SensorMeasurementField fieldForId(int fieldId) {
    return SensorMeasurementField.fromThriftId(fieldId);
  }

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
        case 1: // X
          if (field.type == TType.DOUBLE) {
            this.x = iprot.readDouble();
            setXSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // Y
          if (field.type == TType.DOUBLE) {
            this.y = iprot.readDouble();
            setYSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // Z
          if (field.type == TType.DOUBLE) {
            this.z = iprot.readDouble();
            setZSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // TIMESTAMP_NANOS
          if (field.type == TType.I64) {
            this.timestampNanos = iprot.readI64();
            setTimestampNanosSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // ACCURACY
          if (field.type == TType.I32) {
            this.accuracy = iprot.readI32();
            setAccuracySet(true);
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
    validate();

    oprot.writeStructBegin(structDesc);
    oprot.writeFieldBegin(xField);
    oprot.writeDouble(this.x);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(yField);
    oprot.writeDouble(this.y);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(zField);
    oprot.writeDouble(this.z);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(timestampField);
    oprot.writeI64(this.timestampNanos);
    oprot.writeFieldEnd();
    if (isAccuracySet()) {
      oprot.writeFieldBegin(accuracyField);
      oprot.writeI32(this.accuracy);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // The first flag only decides whether a separator is needed before accuracy; e.g.
    // SensorMeasurement(x:1.0, y:2.0, z:3.0, timestampNanos:1000) prints no accuracy because it is
    // unset.
    StringBuilder sb = new StringBuilder("SensorMeasurement(");
    boolean first = true;

    sb.append("x:");
    sb.append(this.x);
    first = false;
    if (!first) sb.append(", ");
    sb.append("y:");
    sb.append(this.y);
    first = false;
    if (!first) sb.append(", ");
    sb.append("z:");
    sb.append(this.z);
    first = false;
    if (!first) sb.append(", ");
    sb.append("timestampNanos:");
    sb.append(this.timestampNanos);
    first = false;
    if (isAccuracySet()) {
      if (!first) sb.append(", ");
      sb.append("accuracy:");
      sb.append(this.accuracy);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Runs at the end of read and the start of write, so a check added here covers both directions.
   */
  public void validate() throws TException {
    // no required fields to check
  }

}
