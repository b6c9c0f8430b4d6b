/*
 * Carries a latitude and longitude as two doubles and serializes them as Thrift fields 1 and 2.
 * read matches incoming tags and types back onto the same fields and skips anything else. Setters,
 * getters, equality, ordering and copying all treat the pair as a plain value with no unset state.
 * read leaves a field unchanged when the input lacks it, so a reused instance can keep an old
 * angle.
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
 * Thrift struct for a latitude and longitude in degrees (GeoMath converts to radians itself). Both
 * are always written and always count as set.
 */
public class LatLon implements Serializable, Cloneable, TBase<LatLon, LatLon.Field> {
  private static final TStruct STRUCT_DESC = new TStruct("LatLon");
  /**
   * These tags are the ones read's switch matches, so a change here must be mirrored there.
   */
  private static final TField LAT_FIELD_DESC = new TField("lat", TType.DOUBLE, (short)1);
  private static final TField LON_FIELD_DESC = new TField("lon", TType.DOUBLE, (short)2);

  /**
   * Neither field is range-checked; any double, including values beyond 90 or 180 in magnitude, is
   * stored and written as given.
   */
  public double lat;
  public double lon;

  /** The set of fields this struct contains. */
  public enum Field implements TFieldIdEnum {
    LAT((short)1, "lat"),
    LON((short)2, "lon");

    /**
     * Find the Field constant that matches fieldId, or null if its not found.
     */
    public static Field findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1: // LAT
          return LAT;
        case 2: // LON
          return LON;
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

  public LatLon() {
  }

  public LatLon(double lat, double lon) {
    this();
    this.lat = lat;
    this.lon = lon;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public LatLon(LatLon other) {
    // Both fields are primitives, so the copy is independent; other must not be null.
    this.lat = other.lat;
    this.lon = other.lon;
  }

  public LatLon deepCopy() {
    return new LatLon(this);
  }

  @Override
  public void clear() {
    this.lat = 0.0;
    this.lon = 0.0;
  }

  /** A null value resets the angle to 0. */
  public void setFieldValue(Field field, Object value) {
    // The value must be a Double: setFieldValue(LAT, 1) autoboxes to Integer and throws
    // ClassCastException. A null field throws NullPointerException from the switch.
    switch (field) {
    case LAT:
      this.lat = value == null ? 0.0 : (Double)value;
      break;
    case LON:
      this.lon = value == null ? 0.0 : (Double)value;
      break;
    }
  }

  public Object getFieldValue(Field field) {
    switch (field) {
    case LAT:
      return Double.valueOf(lat);
    case LON:
      return Double.valueOf(lon);
    }
    // Reached only if a Field constant lacks a case above.
    throw new IllegalStateException();
  }

  public boolean isSet(Field field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    // Always true because primitives have no unset state; only a null field is rejected.
    return true;
  }

  @Override
  public boolean equals(Object that) {
    if (that instanceof LatLon)
      return this.matches((LatLon)that);
    return false;
  }

  /** Compares with !=, so a NaN angle makes a LatLon unmatched by itself. */
  public boolean matches(LatLon that) {
    if (that == null)
      return false;
    // Because == is used, 0.0 and -0.0 count as equal here.
    return this.lat == that.lat && this.lon == that.lon;
  }

  @Override
  public int hashCode() {
    // The same value for every instance keeps hashing consistent with equals.
    return 0;
  }

  public int compareTo(LatLon other) {
    // Latitude orders first and longitude only breaks ties: (10, 5) against (10, 7) is negative
    // from the lon step, while (9, 99) against (10, 0) is negative from lat alone.
    int lastComparison = TBaseHelper.compareTo(this.lat, other.lat);
    if (lastComparison != 0) {
      return lastComparison;
    }
    return TBaseHelper.compareTo(this.lon, other.lon);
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
      // Mistyped known tags and unknown tags are skipped, so the stream stays aligned on the next
      // field header.
      switch (field.id) {
        case 1: // LAT
          if (field.type == TType.DOUBLE) {
            this.lat = iprot.readDouble();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // LON
          if (field.type == TType.DOUBLE) {
            this.lon = iprot.readDouble();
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
    // Both angles are written unconditionally, lat before lon, followed by the stop marker that
    // ends the reader's loop.
    oprot.writeFieldBegin(LAT_FIELD_DESC);
    oprot.writeDouble(this.lat);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(LON_FIELD_DESC);
    oprot.writeDouble(this.lon);
    oprot.writeFieldEnd();
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    return "LatLon(lat:" + this.lat + ", lon:" + this.lon + ")";
  }
}
