/*
 * Serializes one positioned signal reading as a Thrift struct: an optional Point2d position (id
 * 1), powerDbm as a double (id 2) and frequency as an i32 (id 3). The position is the only field
 * that can be absent. isSet, equals, compareTo, the copy constructor and write each handle a null
 * pos separately, while the two numbers are always present and always written.
 */
package com.daltato.geo.fixedpoint;

import com.daltato.datarun.model.Point2d;

import java.io.Serializable;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift struct for one access point reading tagged with the position where it was taken:
 * universal position, signal power in dBm and channel frequency in MHz. powerDbm and frequency are
 * always written; pos only when non-null.
 */
public class SurveyPoint implements Serializable, Cloneable, TBase<SurveyPoint, SurveyPoint.Field> {
  private static final TStruct STRUCT_DESC = new TStruct("SurveyPoint");
  private static final TField POS_FIELD_DESC = new TField("pos", TType.STRUCT, (short)1);
  private static final TField POWER_DBM_FIELD_DESC = new TField("powerDbm", TType.DOUBLE, (short)2);
  private static final TField FREQUENCY_FIELD_DESC = new TField("frequency", TType.I32, (short)3);

  public Point2d pos;
  public double powerDbm;
  public int frequency;

  /** The set of fields this struct contains. */
  public enum Field implements TFieldIdEnum {
    POS((short)1, "pos"),
    POWER_DBM((short)2, "powerDbm"),
    FREQUENCY((short)3, "frequency");

    /**
     * Find the Field constant that matches fieldId, or null if its not found.
     */
    public static Field findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1: // POS
          return POS;
        case 2: // POWER_DBM
          return POWER_DBM;
        case 3: // FREQUENCY
          return FREQUENCY;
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

  public SurveyPoint() {
  }

  /**
   * Takes the given Point2d by reference; only the copy constructor below makes a copy of it.
   */
  public SurveyPoint(Point2d pos, double powerDbm, int frequency) {
    this();
    this.pos = pos;
    this.powerDbm = powerDbm;
    this.frequency = frequency;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public SurveyPoint(SurveyPoint other) {
    // The position is copied through Point2d's copy constructor only when present; a null stays
    // null.
    if (other.pos != null) {
      this.pos = new Point2d(other.pos);
    }
    this.powerDbm = other.powerDbm;
    this.frequency = other.frequency;
  }

  public SurveyPoint deepCopy() {
    return new SurveyPoint(this);
  }

  @Override
  public void clear() {
    this.pos = null;
    this.powerDbm = 0.0;
    this.frequency = 0;
  }

  /** A null value unsets the position and resets a number to 0. */
  public void setFieldValue(Field field, Object value) {
    switch (field) {
    case POS:
      this.pos = (Point2d)value;
      break;
    case POWER_DBM:
      // Unboxing needs the matching wrapper, a Double for power and an Integer for frequency;
      // anything else throws ClassCastException.
      this.powerDbm = value == null ? 0.0 : (Double)value;
      break;
    case FREQUENCY:
      this.frequency = value == null ? 0 : (Integer)value;
      break;
    }
  }

  public Object getFieldValue(Field field) {
    switch (field) {
    case POS:
      return pos;
    case POWER_DBM:
      return Double.valueOf(powerDbm);
    case FREQUENCY:
      return Integer.valueOf(frequency);
    }
    throw new IllegalStateException();
  }

  /** Only the position can be unset (null); the numbers always count as set. */
  public boolean isSet(Field field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    // For POWER_DBM and FREQUENCY the first test is already true, and for POS the answer depends
    // on the reference being non-null.
    return field != Field.POS || this.pos != null;
  }

  @Override
  public boolean equals(Object that) {
    if (that instanceof SurveyPoint)
      return this.equals((SurveyPoint)that);
    return false;
  }

  public boolean equals(SurveyPoint that) {
    if (that == null)
      return false;
    // The numbers are compared first as a cheap early exit. Doubles use !=, so a NaN power makes a
    // point unequal to itself.
    if (this.powerDbm != that.powerDbm || this.frequency != that.frequency)
      return false;
    // When at least one position is null, the points are equal only if both are null; otherwise
    // Point2d.deepEquals decides.
    if (this.pos == null || that.pos == null)
      return this.pos == that.pos;
    return this.pos.deepEquals(that.pos);
  }

  @Override
  public int hashCode() {
    return 0;
  }

  /** An unset position sorts before a set one. */
  public int compareTo(SurveyPoint other) {
    // An unset position sorts first: a point with a null pos against one with a position gives
    // false.compareTo(true), which is -1.
    int lastComparison = Boolean.valueOf(this.pos != null).compareTo(other.pos != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.pos != null) {
      // Only reached when both positions are present, because the step above already returned if
      // exactly one was null.
      lastComparison = TBaseHelper.compareTo(this.pos, other.pos);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Ties on position fall through to power and then to frequency. For example, equal positions
    // with -70 and -65 dBm give a negative result.
    lastComparison = TBaseHelper.compareTo(this.powerDbm, other.powerDbm);
    if (lastComparison != 0) {
      return lastComparison;
    }
    return TBaseHelper.compareTo(this.frequency, other.frequency);
  }

  public Field fieldForId(int fieldId) {
    return Field.findByThriftId(fieldId);
  }

  /**
   * read does not clear the object first, so fields missing from the stream keep their earlier
   * values.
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
        // A pos that arrives with the wrong wire type is skipped, and pos keeps its previous
        // value, which is null on a fresh object.
        case 1: // POS
          if (field.type == TType.STRUCT) {
            this.pos = new Point2d();
            this.pos.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // POWER_DBM
          if (field.type == TType.DOUBLE) {
            this.powerDbm = iprot.readDouble();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // FREQUENCY
          if (field.type == TType.I32) {
            this.frequency = iprot.readI32();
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
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.pos != null) {
      oprot.writeFieldBegin(POS_FIELD_DESC);
      this.pos.write(oprot);
      oprot.writeFieldEnd();
    }
    // Power and frequency are written every time, even when zero.
    oprot.writeFieldBegin(POWER_DBM_FIELD_DESC);
    oprot.writeDouble(this.powerDbm);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(FREQUENCY_FIELD_DESC);
    oprot.writeI32(this.frequency);
    oprot.writeFieldEnd();
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    return "SurveyPoint(pos:" + this.pos + ", powerDbm:" + this.powerDbm + ", frequency:" + this.frequency + ")";
  }
}
