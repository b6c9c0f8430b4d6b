/*
 * Carries a grid frame through Thrift serialization. read loops over incoming fields until the
 * STOP marker, using each field's id and wire type to pick a case, and skips anything else. write
 * sends rows, cols and transform, then the STOP marker that ends read's loop. deepEquals and
 * compareTo both check rows, then cols, then the transform.
 */
package com.daltato.datarun.model;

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
 * Thrift struct for a grid of rows x cols cells whose local frame maps to universal coordinates
 * through transform. rows and cols are always written; transform only when non-null.
 */
public class BoundedCellCoordinateFrame implements Serializable, Cloneable, TBase<BoundedCellCoordinateFrame, BoundedCellCoordinateFrame.Field> {
  /**
   * The ids 1, 2 and 3 here must match the Field constants and the cases in read, or fields land
   * in the wrong member.
   */
  private static final TStruct STRUCT_DESC = new TStruct("BoundedCellCoordinateFrame");
  private static final TField ROWS_FIELD_DESC = new TField("rows", TType.I32, (short)1);
  private static final TField COLS_FIELD_DESC = new TField("cols", TType.I32, (short)2);
  private static final TField TRANSFORM_FIELD_DESC = new TField("transform", TType.STRUCT, (short)3);

  public int rows;
  public int cols;
  public HomogeneousOrthonormalMatrix2d transform;

  /** The set of fields this struct contains. */
  public enum Field implements TFieldIdEnum {
    ROWS((short)1, "rows"),
    COLS((short)2, "cols"),
    TRANSFORM((short)3, "transform");

    /**
     * Find the Field constant that matches fieldId, or null if its not found.
     */
    public static Field findByThriftId(int fieldId) {
      // Maps a wire id to its constant; any id other than 1 to 3, such as 4, gives null, and
      // fieldForId passes that null on.
      switch(fieldId) {
        case 1: // ROWS
          return ROWS;
        case 2: // COLS
          return COLS;
        case 3: // TRANSFORM
          return TRANSFORM;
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

  public BoundedCellCoordinateFrame() {
  }

  public BoundedCellCoordinateFrame(int rows, int cols, HomogeneousOrthonormalMatrix2d transform) {
    this();
    this.rows = rows;
    this.cols = cols;
    this.transform = transform;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public BoundedCellCoordinateFrame(BoundedCellCoordinateFrame other) {
    this.rows = other.rows;
    this.cols = other.cols;
    // A transform is copied through its own copy constructor rather than shared, and a null
    // transform stays null.
    if (other.transform != null) {
      this.transform = new HomogeneousOrthonormalMatrix2d(other.transform);
    }
  }

  public BoundedCellCoordinateFrame deepCopy() {
    return new BoundedCellCoordinateFrame(this);
  }

  @Override
  public void clear() {
    this.rows = 0;
    this.cols = 0;
    this.transform = null;
  }

  /** A null value resets a count to 0 and unsets the transform. */
  public void setFieldValue(Field field, Object value) {
    switch (field) {
    case ROWS:
      // A null value sets the count to 0. A value that is not an Integer fails the cast with
      // ClassCastException.
      this.rows = value == null ? 0 : (Integer)value;
      break;
    case COLS:
      this.cols = value == null ? 0 : (Integer)value;
      break;
    case TRANSFORM:
      this.transform = (HomogeneousOrthonormalMatrix2d)value;
      break;
    }
  }

  public Object getFieldValue(Field field) {
    switch (field) {
    case ROWS:
      return Integer.valueOf(rows);
    case COLS:
      return Integer.valueOf(cols);
    case TRANSFORM:
      return transform;
    }
    // Reached only when the switch has no case for the field, since every current constant returns
    // above.
    throw new IllegalStateException();
  }

  /** Only the transform can be unset (null); the counts always count as set. */
  public boolean isSet(Field field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    // The counts have no unset state, so a rows of 0 still reports as set.
    return field != Field.TRANSFORM || this.transform != null;
  }

  @Override
  public boolean equals(Object that) {
    if (that instanceof BoundedCellCoordinateFrame)
      return this.deepEquals((BoundedCellCoordinateFrame)that);
    return false;
  }

  public boolean deepEquals(BoundedCellCoordinateFrame that) {
    if (that == null)
      return false;
    if (this.rows != that.rows || this.cols != that.cols)
      return false;
    // Two null transforms are equal, and exactly one null makes the frames unequal; otherwise the
    // matrices' equals decides.
    if (this.transform == null || that.transform == null)
      return this.transform == that.transform;
    return this.transform.equals(that.transform);
  }

  @Override
  public int hashCode() {
    return 0;
  }

  /** An unset transform sorts before a set one. */
  public int compareTo(BoundedCellCoordinateFrame other) {
    int lastComparison = TBaseHelper.compareTo(this.rows, other.rows);
    if (lastComparison != 0) {
      return lastComparison;
    }
    lastComparison = TBaseHelper.compareTo(this.cols, other.cols);
    if (lastComparison != 0) {
      return lastComparison;
    }
    // false sorts before true. So if this transform is null and the other's is not, the result is
    // -1. When both are null it returns 0 here, and only two set transforms reach the matrix
    // comparison.
    lastComparison = Boolean.valueOf(this.transform != null).compareTo(other.transform != null);
    if (lastComparison != 0 || this.transform == null) {
      return lastComparison;
    }
    return TBaseHelper.compareTo(this.transform, other.transform);
  }

  public Field fieldForId(int fieldId) {
    return Field.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      // Fields arrive in any order. Members absent from the input keep whatever values they had
      // before read, since nothing is cleared first.
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 1: // ROWS
          // A field with id 1 but a different wire type is skipped, so rows keeps its previous
          // value.
          if (field.type == TType.I32) {
            this.rows = iprot.readI32();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // COLS
          if (field.type == TType.I32) {
            this.cols = iprot.readI32();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // TRANSFORM
          if (field.type == TType.STRUCT) {
            // A new matrix is made for each incoming transform, and it reads its own nested fields
            // from the same protocol.
            this.transform = new HomogeneousOrthonormalMatrix2d();
            this.transform.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // The whole value of an unknown field is skipped, so the next readFieldBegin starts at a
          // field boundary.
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    oprot.writeFieldBegin(ROWS_FIELD_DESC);
    oprot.writeI32(this.rows);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(COLS_FIELD_DESC);
    oprot.writeI32(this.cols);
    oprot.writeFieldEnd();
    if (this.transform != null) {
      oprot.writeFieldBegin(TRANSFORM_FIELD_DESC);
      this.transform.write(oprot);
      oprot.writeFieldEnd();
    }
    // The STOP marker is what ends read's loop on the receiving side.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // An unset transform prints as "null".
    return "BoundedCellCoordinateFrame(rows:" + this.rows + ", cols:" + this.cols + ", transform:" + this.transform + ")";
  }
}
