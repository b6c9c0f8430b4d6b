/*
 * Holds and serializes one RSSI map cell as two Thrift doubles, with ids 1 and 2. Callers use the
 * public fields directly, or the Field-keyed accessors that generic TBase code calls. read fills
 * the fields from a protocol and write emits both, so a round trip keeps the exact values. Both
 * fields are primitives and never unset, which is why isSet answers true and clear resets them to
 * zero rather than to null.
 */
package com.daltato.geo.fixedpoint;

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
 * Thrift struct for what an RSSI map holds at one cell: the mode of the Rayleigh-distributed
 * signal in dBm and the certainty of the cell in [0,1]. Both are always written.
 */
public class RssiMapCell implements Serializable, Cloneable, TBase<RssiMapCell, RssiMapCell.Field> {
  private static final TStruct STRUCT_DESC = new TStruct("RssiMapCell");
  private static final TField RAYLEIGH_MODE_DBM_FIELD_DESC = new TField("rayleighModeDbm", TType.DOUBLE, (short)1);
  private static final TField CELL_CERTAINTY_FIELD_DESC = new TField("cellCertainty", TType.DOUBLE, (short)2);

  public double rayleighModeDbm;
  public double cellCertainty;

  /** The set of fields this struct contains. */
  public enum Field implements TFieldIdEnum {
    RAYLEIGH_MODE_DBM((short)1, "rayleighModeDbm"),
    CELL_CERTAINTY((short)2, "cellCertainty");

    /**
     * Find the Field constant that matches fieldId, or null if its not found.
     */
    public static Field findByThriftId(int fieldId) {
      // Maps a Thrift field id to its constant; an unknown id gives null, while read handles
      // unknown ids on its own by skipping them.
      switch(fieldId) {
        case 1: // RAYLEIGH_MODE_DBM
          return RAYLEIGH_MODE_DBM;
        case 2: // CELL_CERTAINTY
          return CELL_CERTAINTY;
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

  public RssiMapCell() {
  }

  public RssiMapCell(double rayleighModeDbm, double cellCertainty) {
    this();
    this.rayleighModeDbm = rayleighModeDbm;
    this.cellCertainty = cellCertainty;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public RssiMapCell(RssiMapCell other) {
    // Both fields are primitives, so copying them is the whole deep copy.
    this.rayleighModeDbm = other.rayleighModeDbm;
    this.cellCertainty = other.cellCertainty;
  }

  public RssiMapCell deepCopy() {
    return new RssiMapCell(this);
  }

  @Override
  public void clear() {
    this.rayleighModeDbm = 0.0;
    this.cellCertainty = 0.0;
  }

  /** A null value resets the field to 0. */
  public void setFieldValue(Field field, Object value) {
    switch (field) {
    case RAYLEIGH_MODE_DBM:
      // The value is unboxed from a Double; a value of any other wrapper type, such as an Integer,
      // throws ClassCastException.
      this.rayleighModeDbm = value == null ? 0.0 : (Double)value;
      break;
    case CELL_CERTAINTY:
      this.cellCertainty = value == null ? 0.0 : (Double)value;
      break;
    }
  }

  public Object getFieldValue(Field field) {
    switch (field) {
    case RAYLEIGH_MODE_DBM:
      // Values come back boxed as Double, which is the type setFieldValue accepts.
      return Double.valueOf(rayleighModeDbm);
    case CELL_CERTAINTY:
      return Double.valueOf(cellCertainty);
    }
    throw new IllegalStateException();
  }

  public boolean isSet(Field field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    // Primitive fields cannot be absent, so every non-null field counts as set.
    return true;
  }

  @Override
  public boolean equals(Object that) {
    // Null and objects of other classes are never equal to a cell.
    if (that instanceof RssiMapCell)
      return this.equals((RssiMapCell)that);
    return false;
  }

  /** Compares with !=, so a NaN value makes a cell unequal to itself. */
  public boolean equals(RssiMapCell that) {
    if (that == null)
      return false;
    return this.rayleighModeDbm == that.rayleighModeDbm && this.cellCertainty == that.cellCertainty;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public int compareTo(RssiMapCell other) {
    // Orders by mode first, then by certainty: (-60, 0.5) against (-60, 0.8) ties on mode and
    // returns a negative number from the certainty comparison.
    int lastComparison = TBaseHelper.compareTo(this.rayleighModeDbm, other.rayleighModeDbm);
    if (lastComparison != 0) {
      return lastComparison;
    }
    return TBaseHelper.compareTo(this.cellCertainty, other.cellCertainty);
  }

  public Field fieldForId(int fieldId) {
    return Field.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    TField field;
    // read does not clear the object first, so fields absent from the stream keep the values they
    // held before. A field with the right id but a wrong wire type is skipped, not converted.
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 1: // RAYLEIGH_MODE_DBM
          if (field.type == TType.DOUBLE) {
            this.rayleighModeDbm = iprot.readDouble();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // CELL_CERTAINTY
          if (field.type == TType.DOUBLE) {
            this.cellCertainty = iprot.readDouble();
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
    // Both fields are written every time, in id order, followed by the STOP marker that read waits
    // for.
    oprot.writeFieldBegin(RAYLEIGH_MODE_DBM_FIELD_DESC);
    oprot.writeDouble(this.rayleighModeDbm);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(CELL_CERTAINTY_FIELD_DESC);
    oprot.writeDouble(this.cellCertainty);
    oprot.writeFieldEnd();
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    return "RssiMapCell(rayleighModeDbm:" + this.rayleighModeDbm + ", cellCertainty:" + this.cellCertainty + ")";
  }
}
