/*
 * Serializes the SUBJECT_ROLES resource as an empty Thrift struct. read consumes and discards
 * whatever fields the stream holds up to the STOP marker, and write emits only the struct header
 * and a STOP. Having no fields, any two instances compare as equal, and a copy is just a fresh
 * empty object.
 */
package com.daltato.datarun.model;

import java.io.Serializable;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift struct of the SUBJECT_ROLES resource type. No field of it is read anywhere, so it
 * declares none: read skips every field it meets and write writes an empty struct.
 */
public class SubjectRoles implements Serializable, Cloneable, TBase<SubjectRoles, SubjectRoles.Field> {
  private static final TStruct STRUCT_DESC = new TStruct("SubjectRoles");

  /** The set of fields this struct contains: none. */
  public enum Field implements TFieldIdEnum {
    /**
     * With no constants, getThriftFieldId and getFieldName have no instance to run on, and
     * findByThriftId returns null for every id.
     */
    ;

    public static Field findByThriftId(int fieldId) {
      return null;
    }

    public short getThriftFieldId() {
      throw new IllegalStateException();
    }

    public String getFieldName() {
      throw new IllegalStateException();
    }
  }

  public SubjectRoles() {
  }

  public SubjectRoles deepCopy() {
    return new SubjectRoles();
  }

  @Override
  public void clear() {
  }

  public void setFieldValue(Field field, Object value) {
    throw new IllegalStateException();
  }

  public Object getFieldValue(Field field) {
    throw new IllegalStateException();
  }

  public boolean isSet(Field field) {
    throw new IllegalArgumentException();
  }

  public int compareTo(SubjectRoles other) {
    return 0;
  }

  public Field fieldForId(int fieldId) {
    return Field.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    // Loops until the STOP marker, and TProtocolUtil.skip consumes each field's value whatever its
    // type, so bytes written by a struct that does have fields still parse here.
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      TProtocolUtil.skip(iprot, field.type);
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    return "SubjectRoles()";
  }
}
