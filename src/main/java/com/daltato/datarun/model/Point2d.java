/*
 * Carries an x and a y double and serializes them as Thrift fields 1 and 2. read matches incoming
 * tags and types back onto those fields and skips the rest. Equality, ordering and copying treat
 * the pair as a plain value, x before y, with no unset state. read never clears, so a coordinate
 * missing from the input keeps its old value.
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
 * Thrift struct for a point in a 2d frame (universal meters, or local cells and pixels). Both
 * coordinates are always written and always count as set.
 */
public class Point2d implements Serializable, Cloneable, TBase<Point2d, Point2d.Field> {
  private static final TStruct STRUCT_DESC = new TStruct("Point2d");
  /**
   * These tags are the ones read's switch matches, so they must change together.
   */
  private static final TField X_FIELD_DESC = new TField("x", TType.DOUBLE, (short)1);
  private static final TField Y_FIELD_DESC = new TField("y", TType.DOUBLE, (short)2);

  public double x;
  public double y;

  /** The set of fields this struct contains. */
  public enum Field implements TFieldIdEnum {
    X((short)1, "x"),
    Y((short)2, "y");

    /**
     * Find the Field constant that matches fieldId, or null if its not found.
     */
    public static Field findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1: // X
          return X;
        case 2: // Y
          return Y;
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

  public Point2d() {
  }

  /**
   * Any double is stored as given; no frame or range is checked.
   */
  public Point2d(double x, double y) {
    this();
    this.x = x;
    this.y = y;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public Point2d(Point2d other) {
    // Both fields are primitives, so the copy is independent; other must not be null.
    this.x = other.x;
    this.y = other.y;
  }

  public Point2d deepCopy() {
    return new Point2d(this);
  }

  @Override
  public void clear() {
    this.x = 0.0;
    this.y = 0.0;
  }

  /** A null value resets the coordinate to 0. */
  public void setFieldValue(Field field, Object value) {
    // The value must be a Double: setFieldValue(X, 3) autoboxes to Integer and throws
    // ClassCastException. A null field throws NullPointerException from the switch.
    switch (field) {
    case X:
      this.x = value == null ? 0.0 : (Double)value;
      break;
    case Y:
      this.y = value == null ? 0.0 : (Double)value;
      break;
    }
  }

  public Object getFieldValue(Field field) {
    switch (field) {
    case X:
      return Double.valueOf(x);
    case Y:
      return Double.valueOf(y);
    }
    // Reached only if a Field constant lacks a case above.
    throw new IllegalStateException();
  }

  public boolean isSet(Field field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    // Always true, because primitive coordinates have no unset state.
    return true;
  }

  @Override
  public boolean equals(Object that) {
    if (that instanceof Point2d)
      return this.deepEquals((Point2d)that);
    return false;
  }

  /** Compares with !=, so a NaN coordinate makes a point unequal to itself. */
  public boolean deepEquals(Point2d that) {
    if (that == null)
      return false;
    // Because == is used, 0.0 and -0.0 count as equal here.
    return this.x == that.x && this.y == that.y;
  }

  @Override
  public int hashCode() {
    // The same value for every instance keeps hashing consistent with equals.
    return 0;
  }

  public int compareTo(Point2d other) {
    // x orders first and y only breaks ties: (2, 9) against (3, 0) is negative from x alone, while
    // (2, 1) against (2, 4) is negative from the y step.
    int lastComparison = TBaseHelper.compareTo(this.x, other.x);
    if (lastComparison != 0) {
      return lastComparison;
    }
    return TBaseHelper.compareTo(this.y, other.y);
  }

  public Field fieldForId(int fieldId) {
    return Field.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      // Mistyped known tags and unknown tags are skipped, so the stream stays aligned.
      switch (field.id) {
        case 1: // X
          if (field.type == TType.DOUBLE) {
            this.x = iprot.readDouble();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // Y
          if (field.type == TType.DOUBLE) {
            this.y = iprot.readDouble();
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
    // Both coordinates are written unconditionally, x then y, and the stop marker then ends the
    // reader's loop.
    oprot.writeFieldBegin(X_FIELD_DESC);
    oprot.writeDouble(this.x);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(Y_FIELD_DESC);
    oprot.writeDouble(this.y);
    oprot.writeFieldEnd();
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    return "Point2d(x:" + this.x + ", y:" + this.y + ")";
  }
}
