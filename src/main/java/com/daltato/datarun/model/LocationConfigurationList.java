/*
 * Wraps one list of LocationConfiguration structs and serializes it as a single Thrift list field.
 * write emits a list header with the element count and then lets each element write itself; read
 * rebuilds a fresh ArrayList by reading that many elements in turn. A null list means the field is
 * unset, and isSet, compareTo and write all honour that. The one-argument constructor and
 * setFieldValue keep the caller's list, while deepCopy builds a new list from per-element copies.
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
 * Thrift struct for the aggregate list of the location configurations of one location group, as
 * ResourceStore saves it. The list is written only when non-null.
 */
public class LocationConfigurationList implements Serializable, Cloneable, TBase<LocationConfigurationList, LocationConfigurationList.Field> {
  private static final TStruct STRUCT_DESC = new TStruct("LocationConfigurationList");
  /**
   * The tag here must match the case in read's switch.
   */
  private static final TField LOCATION_CONFIGURATIONS_FIELD_DESC = new TField("locationConfigurations", TType.LIST, (short)1);

  /**
   * Null means unset, which differs from empty: an empty list is written as a header with count 0,
   * while null writes no field at all.
   */
  public List<LocationConfiguration> locationConfigurations;

  /** The set of fields this struct contains. */
  public enum Field implements TFieldIdEnum {
    LOCATION_CONFIGURATIONS((short)1, "locationConfigurations");

    /**
     * Find the Field constant that matches fieldId, or null if its not found.
     */
    public static Field findByThriftId(int fieldId) {
      // An unknown tag yields null rather than throwing, and fieldForId passes that null on
      // unchanged.
      switch(fieldId) {
        case 1: // LOCATION_CONFIGURATIONS
          return LOCATION_CONFIGURATIONS;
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

  public LocationConfigurationList() {
  }

  /** The caller's list is stored by reference, not copied. */
  public LocationConfigurationList(List<LocationConfiguration> locationConfigurations) {
    this();
    this.locationConfigurations = locationConfigurations;
  }

  /**
   * Performs a deep copy of this list and of each element.
   */
  public LocationConfigurationList deepCopy() {
    LocationConfigurationList copy = new LocationConfigurationList();
    // A null list stays null in the copy rather than becoming empty, so isSet gives the same
    // answer on both.
    if (this.locationConfigurations != null) {
      copy.locationConfigurations = new ArrayList<LocationConfiguration>();
      for (LocationConfiguration element : this.locationConfigurations) {
        // Each element is passed to the LocationConfiguration copy constructor rather than added
        // by reference.
        copy.locationConfigurations.add(new LocationConfiguration(element));
      }
    }
    return copy;
  }

  @Override
  public void clear() {
    this.locationConfigurations = null;
  }

  @SuppressWarnings("unchecked")
  public void setFieldValue(Field field, Object value) {
    switch (field) {
    case LOCATION_CONFIGURATIONS:
      // The cast checks only that value is a List; element types go unchecked, so a wrongly typed
      // element surfaces as ClassCastException later, when write iterates the list.
      this.locationConfigurations = (List<LocationConfiguration>)value;
      break;
    }
  }

  public Object getFieldValue(Field field) {
    switch (field) {
    case LOCATION_CONFIGURATIONS:
      return locationConfigurations;
    }
    throw new IllegalStateException();
  }

  public boolean isSet(Field field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    // Beyond the null check the field argument is not inspected, since this struct has a single
    // field.
    return this.locationConfigurations != null;
  }

  /** An unset list sorts before a set one. */
  public int compareTo(LocationConfigurationList other) {
    int lastComparison = Boolean.valueOf(this.locationConfigurations != null).compareTo(other.locationConfigurations != null);
    // When both lists are null the first comparison is 0 and is returned at once, so TBaseHelper
    // only ever sees two non-null lists.
    if (lastComparison != 0 || this.locationConfigurations == null) {
      return lastComparison;
    }
    return TBaseHelper.compareTo(this.locationConfigurations, other.locationConfigurations);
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
        case 1: // LOCATION_CONFIGURATIONS
          if (field.type == TType.LIST) {
            // The header's size presizes the ArrayList and bounds the loop, and each element is a
            // fresh LocationConfiguration that reads its own struct from the same protocol.
            TList _list0 = iprot.readListBegin();
            // Reading this field replaces any list held before rather than appending to it.
            this.locationConfigurations = new ArrayList<LocationConfiguration>(_list0.size);
            for (int _i1 = 0; _i1 < _list0.size; ++_i1)
            {
              LocationConfiguration _elem2 = new LocationConfiguration();
              _elem2.read(iprot);
              this.locationConfigurations.add(_elem2);
            }
            iprot.readListEnd();
          } else {
            // A field 1 of any type other than list is skipped, which leaves the previous list in
            // place.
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
    if (this.locationConfigurations != null) {
      oprot.writeFieldBegin(LOCATION_CONFIGURATIONS_FIELD_DESC);
      // The count in the header is taken from size() before iterating, so the list must not change
      // while write runs, or the count and the elements written disagree.
      oprot.writeListBegin(new TList(TType.STRUCT, this.locationConfigurations.size()));
      for (LocationConfiguration _iter3 : this.locationConfigurations)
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
    return "LocationConfigurationList(locationConfigurations:" + this.locationConfigurations + ")";
  }
}
