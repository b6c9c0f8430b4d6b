/*
 * Holds an image's string id and its integer pixel width and height, and moves them through a
 * Thrift protocol. write emits each field under its numeric tag, and read walks the incoming
 * fields by tag until the stop marker, filling the same public fields. The Field enum maps those
 * tags to constants, so setFieldValue, getFieldValue and isSet can address a field without naming
 * it. Equality, ordering and copying all look at the same three fields, in id, width, height
 * order. read overwrites only the fields it finds.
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
 * Thrift struct for the image behind a floorplan or occupancy grid: its resource id (the parent
 * resource's name with an image extension, e.g. "floorplans/f1.png") and its size in pixels. The
 * id is written only when non-null; width and height are always written.
 */
public class ImageMetadata implements Serializable, Cloneable, TBase<ImageMetadata, ImageMetadata.Field> {
  private static final TStruct STRUCT_DESC = new TStruct("ImageMetadata");
  /**
   * Each descriptor pairs a wire name and type with the tag that read's switch matches, so tag 1
   * here must stay case 1 in read, and likewise for the others.
   */
  private static final TField ID_FIELD_DESC = new TField("id", TType.STRING, (short)1);
  private static final TField WIDTH_FIELD_DESC = new TField("width", TType.I32, (short)2);
  private static final TField HEIGHT_FIELD_DESC = new TField("height", TType.I32, (short)3);

  public String id;
  /**
   * Width and height have no unset state: 0 is both the default and what clear or a null
   * setFieldValue leaves behind.
   */
  public int width;
  public int height;

  /** The set of fields this struct contains. */
  public enum Field implements TFieldIdEnum {
    ID((short)1, "id"),
    WIDTH((short)2, "width"),
    HEIGHT((short)3, "height");

    /**
     * Find the Field constant that matches fieldId, or null if its not found.
     */
    public static Field findByThriftId(int fieldId) {
      // An unknown tag yields null rather than throwing, and fieldForId passes that null on
      // unchanged, so callers must check it.
      switch(fieldId) {
        case 1: // ID
          return ID;
        case 2: // WIDTH
          return WIDTH;
        case 3: // HEIGHT
          return HEIGHT;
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

  public ImageMetadata() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public ImageMetadata(ImageMetadata other) {
    // Strings are immutable, so sharing the id reference still gives an independent copy; other
    // must not be null or this throws NullPointerException.
    this.id = other.id;
    this.width = other.width;
    this.height = other.height;
  }

  public ImageMetadata deepCopy() {
    return new ImageMetadata(this);
  }

  @Override
  public void clear() {
    this.id = null;
    this.width = 0;
    this.height = 0;
  }

  /** A null value unsets the id and resets a size to 0. */
  public void setFieldValue(Field field, Object value) {
    // A null field throws NullPointerException from the switch. A non-null value must be the
    // matching boxed type: setFieldValue(WIDTH, 640) stores 640, while passing a Long throws
    // ClassCastException.
    switch (field) {
    case ID:
      this.id = (String)value;
      break;
    case WIDTH:
      this.width = value == null ? 0 : (Integer)value;
      break;
    case HEIGHT:
      this.height = value == null ? 0 : (Integer)value;
      break;
    }
  }

  public Object getFieldValue(Field field) {
    switch (field) {
    case ID:
      return id;
    case WIDTH:
      // Sizes come back boxed as Integer, so callers must cast to Integer and not to Long.
      return Integer.valueOf(width);
    case HEIGHT:
      return Integer.valueOf(height);
    }
    // Reached only if a Field constant is added without a case above.
    throw new IllegalStateException();
  }

  /** Only the id can be unset (null); the sizes always count as set. */
  public boolean isSet(Field field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    return field != Field.ID || this.id != null;
  }

  @Override
  public boolean equals(Object that) {
    if (that instanceof ImageMetadata)
      return this.matches((ImageMetadata)that);
    return false;
  }

  public boolean matches(ImageMetadata that) {
    if (that == null)
      return false;
    // Null-aware id test: two null ids match, but a null and a non-null id do not.
    if (this.id == null ? that.id != null : !this.id.equals(that.id))
      return false;
    return this.width == that.width && this.height == that.height;
  }

  @Override
  public int hashCode() {
    // Every instance returns the same value, which keeps hashing consistent with equals whatever
    // the fields hold.
    return 0;
  }

  /** An unset id sorts before a set one. */
  public int compareTo(ImageMetadata other) {
    int lastComparison = Boolean.valueOf(this.id != null).compareTo(other.id != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    // When both ids are null the first comparison was 0 and the id step is skipped, so ordering
    // falls through to width.
    if (this.id != null) {
      lastComparison = TBaseHelper.compareTo(this.id, other.id);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Width decides next and height only breaks a width tie: ("a", 10, 5) against ("a", 10, 7)
    // gives a negative result from the height step.
    lastComparison = TBaseHelper.compareTo(this.width, other.width);
    if (lastComparison != 0) {
      return lastComparison;
    }
    return TBaseHelper.compareTo(this.height, other.height);
  }

  public Field fieldForId(int fieldId) {
    return Field.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    // read never clears first, so a field missing from the input keeps whatever this instance held
    // before; reusing an instance without clear can leave old values in place.
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      // A known tag with an unexpected wire type, and any unknown tag, goes to TProtocolUtil.skip,
      // which consumes its value so the stream stays aligned on the next field header.
      switch (field.id) {
        case 1: // ID
          if (field.type == TType.STRING) {
            this.id = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // WIDTH
          if (field.type == TType.I32) {
            this.width = iprot.readI32();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // HEIGHT
          if (field.type == TType.I32) {
            this.height = iprot.readI32();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      // readFieldEnd must follow every field, whether read or skipped, before the next header is
      // read.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.id != null) {
      oprot.writeFieldBegin(ID_FIELD_DESC);
      oprot.writeString(this.id);
      oprot.writeFieldEnd();
    }
    // Fields go out in tag order, and width and height are written even when 0.
    oprot.writeFieldBegin(WIDTH_FIELD_DESC);
    oprot.writeI32(this.width);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(HEIGHT_FIELD_DESC);
    oprot.writeI32(this.height);
    oprot.writeFieldEnd();
    // The stop marker is what ends the read loop on the receiving side.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // An unset id prints as the text null.
    return "ImageMetadata(id:" + this.id + ", width:" + this.width + ", height:" + this.height + ")";
  }
}
