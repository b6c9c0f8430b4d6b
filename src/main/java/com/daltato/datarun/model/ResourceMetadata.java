/*
 * Carries a resource's name, a 64-bit version and a 64-bit size, and serializes them as Thrift
 * fields 1 to 3. read matches incoming tags and types onto those fields and skips anything else,
 * leaving absent fields as they were. A null name is the only unset state: isSet, compareTo and
 * write all treat it specially, while both numbers always count as present. Copying, ordering and
 * the generic accessors all use the same three fields in name, version, size order.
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
 * Thrift struct stored beside each downloaded resource in its ".res" file: the resource's name,
 * its version (the server's Last-Modified time in ms, 0 if absent) and its size in bytes. The name
 * is written only when non-null.
 */
public class ResourceMetadata implements Serializable, Cloneable, TBase<ResourceMetadata, ResourceMetadata.Field> {
  private static final TStruct STRUCT_DESC = new TStruct("ResourceMetadata");
  private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short)1);
  /**
   * These tags must match the cases in read's switch.
   */
  private static final TField VERSION_FIELD_DESC = new TField("version", TType.I64, (short)2);
  private static final TField SIZE_FIELD_DESC = new TField("size", TType.I64, (short)3);

  public String name;
  /**
   * Both numbers are written even when 0, and nothing here keeps them from being negative.
   */
  public long version;
  public long size;

  /** The set of fields this struct contains. */
  public enum Field implements TFieldIdEnum {
    NAME((short)1, "name"),
    VERSION((short)2, "version"),
    SIZE((short)3, "size");

    /**
     * Find the Field constant that matches fieldId, or null if its not found.
     */
    public static Field findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1: // NAME
          return NAME;
        case 2: // VERSION
          return VERSION;
        case 3: // SIZE
          return SIZE;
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

  public ResourceMetadata() {
  }

  /**
   * Stores the values as given; a null name makes write leave out field 1.
   */
  public ResourceMetadata(String name, long version, long size) {
    this();
    this.name = name;
    this.version = version;
    this.size = size;
  }

  public ResourceMetadata deepCopy() {
    // Strings are immutable, so passing the same name reference still gives an independent copy.
    return new ResourceMetadata(name, version, size);
  }

  @Override
  public void clear() {
    this.name = null;
    this.version = 0;
    this.size = 0;
  }

  /** A null value unsets the name and resets a number to 0. */
  public void setFieldValue(Field field, Object value) {
    // A null field throws NullPointerException from the switch. Numbers must be boxed as Long:
    // setFieldValue(VERSION, 5L) stores 5, while an Integer 5 throws ClassCastException.
    switch (field) {
    case NAME:
      this.name = (String)value;
      break;
    case VERSION:
      this.version = value == null ? 0 : (Long)value;
      break;
    case SIZE:
      this.size = value == null ? 0 : (Long)value;
      break;
    }
  }

  public Object getFieldValue(Field field) {
    switch (field) {
    case NAME:
      return name;
    case VERSION:
      // Numbers come back boxed as Long.
      return Long.valueOf(version);
    case SIZE:
      return Long.valueOf(size);
    }
    // Reached only if a Field constant lacks a case above.
    throw new IllegalStateException();
  }

  /** Only the name can be unset (null); the numbers always count as set. */
  public boolean isSet(Field field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    return field != Field.NAME || this.name != null;
  }

  /** An unset name sorts before a set one. */
  public int compareTo(ResourceMetadata other) {
    int lastComparison = Boolean.valueOf(this.name != null).compareTo(other.name != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    // When both names are null the first comparison was 0 and the name step is skipped.
    if (this.name != null) {
      lastComparison = TBaseHelper.compareTo(this.name, other.name);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Version decides next and size only breaks a version tie: equal names with versions 100 and
    // 200 give a negative result before size is looked at.
    lastComparison = TBaseHelper.compareTo(this.version, other.version);
    if (lastComparison != 0) {
      return lastComparison;
    }
    return TBaseHelper.compareTo(this.size, other.size);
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
      // Mistyped known tags and unknown tags go to TProtocolUtil.skip, which keeps the stream
      // aligned on the next field header.
      switch (field.id) {
        case 1: // NAME
          if (field.type == TType.STRING) {
            this.name = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // VERSION
          if (field.type == TType.I64) {
            this.version = iprot.readI64();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // SIZE
          if (field.type == TType.I64) {
            this.size = iprot.readI64();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      // readFieldEnd must follow every field, read or skipped.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.name != null) {
      oprot.writeFieldBegin(NAME_FIELD_DESC);
      oprot.writeString(this.name);
      oprot.writeFieldEnd();
    }
    // version and size are written in tag order even when 0, and the stop marker after them ends
    // the reader's loop.
    oprot.writeFieldBegin(VERSION_FIELD_DESC);
    oprot.writeI64(this.version);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(SIZE_FIELD_DESC);
    oprot.writeI64(this.size);
    oprot.writeFieldEnd();
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // An unset name prints as the text null.
    return "ResourceMetadata(name:" + this.name + ", version:" + this.version + ", size:" + this.size + ")";
  }
}
