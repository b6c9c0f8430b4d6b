/*
 * Wraps one list of MultiLocationData structs and serializes it as a single Thrift list field.
 * write puts out a header with the element count and then has each element write itself, and read
 * builds a new ArrayList and reads exactly that many elements from the same protocol. A null list
 * is the unset state, and it is kept apart from an empty list throughout. The one-argument
 * constructor and setFieldValue share the caller's list, while deepCopy builds a new one from
 * per-element copies.
 */
package com.daltato.datarun.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift struct for the aggregate list of every location group, as ResourceStore saves it under
 * "location_group_lists/default". The list is written only when non-null.
 */
public class LocationGroupList implements Serializable, Cloneable, TBase<LocationGroupList, LocationGroupList.Field> {
  private static final TStruct STRUCT_DESC = new TStruct("LocationGroupList");
  /**
   * The tag here must match the case in read's switch.
   */
  private static final TField LOCATION_GROUPS_FIELD_DESC = new TField("locationGroups", TType.LIST, (short)1);

  /**
   * Null means unset: write then omits the field, whereas an empty list is still written with a
   * count of 0.
   */
  public List<MultiLocationData> locationGroups;

  /** The set of fields this struct contains. */
  public enum Field implements TFieldIdEnum {
    LOCATION_GROUPS((short)1, "locationGroups");

    /**
     * Find the Field constant that matches fieldId, or null if its not found.
     */
    public static Field findByThriftId(int fieldId) {
      // An unknown tag yields null, which fieldForId returns unchanged.
      switch(fieldId) {
        case 1: // LOCATION_GROUPS
          return LOCATION_GROUPS;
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

  public LocationGroupList() {
  }

  /** The caller's list is stored by reference, not copied. */
  public LocationGroupList(List<MultiLocationData> locationGroups) {
    this();
    this.locationGroups = locationGroups;
  }

  /**
   * Performs a deep copy of this list and of each element.
   */
  public LocationGroupList deepCopy() {
    LocationGroupList copy = new LocationGroupList();
    // A null list stays null in the copy, so isSet agrees between original and copy.
    if (this.locationGroups != null) {
      copy.locationGroups = new ArrayList<MultiLocationData>();
      for (MultiLocationData element : this.locationGroups) {
        // Each element goes through the MultiLocationData copy constructor instead of being added
        // by reference.
        copy.locationGroups.add(new MultiLocationData(element));
      }
    }
    return copy;
  }

  @Override
  public void clear() {
    this.locationGroups = null;
  }

  @SuppressWarnings("unchecked")
  public void setFieldValue(Field field, Object value) {
    switch (field) {
    case LOCATION_GROUPS:
      // Only the List type is checked by the cast; a wrongly typed element raises
      // ClassCastException later, when write iterates.
      this.locationGroups = (List<MultiLocationData>)value;
      break;
    }
  }

  public Object getFieldValue(Field field) {
    switch (field) {
    case LOCATION_GROUPS:
      return locationGroups;
    }
    throw new IllegalStateException();
  }

  public boolean isSet(Field field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    // This struct has one field, so the answer depends only on whether the list is non-null.
    return this.locationGroups != null;
  }

  /** An unset list sorts before a set one. */
  public int compareTo(LocationGroupList other) {
    int lastComparison = Boolean.valueOf(this.locationGroups != null).compareTo(other.locationGroups != null);
    // Two null lists compare as 0 and return here, so TBaseHelper is reached only when both are
    // set.
    if (lastComparison != 0 || this.locationGroups == null) {
      return lastComparison;
    }
    return TBaseHelper.compareTo(this.locationGroups, other.locationGroups);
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
      switch (field.id) {
        case 1: // LOCATION_GROUPS
          if (field.type == TType.LIST) {
            // The header's size both presizes the ArrayList and fixes how many elements the loop
            // reads.
            TList _list0 = iprot.readListBegin();
            // A list field replaces whatever list was held before; it does not append.
            this.locationGroups = new ArrayList<MultiLocationData>(_list0.size);
            for (int _i1 = 0; _i1 < _list0.size; ++_i1)
            {
              MultiLocationData _elem2 = new MultiLocationData();
              _elem2.read(iprot);
              this.locationGroups.add(_elem2);
            }
            iprot.readListEnd();
          } else {
            // A field 1 of a non-list type is skipped, which leaves any previous list untouched.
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
    if (this.locationGroups != null) {
      oprot.writeFieldBegin(LOCATION_GROUPS_FIELD_DESC);
      // The header count is taken from size() before the loop, so the list must stay unchanged
      // while write runs.
      oprot.writeListBegin(new TList(TType.STRUCT, this.locationGroups.size()));
      for (MultiLocationData _iter3 : this.locationGroups)
      {
        _iter3.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // A null list prints as the text null.
    return "LocationGroupList(locationGroups:" + this.locationGroups + ")";
  }
}
