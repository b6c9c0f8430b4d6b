/*
 * Wraps one optional set of MotionPortalDescription entries, null meaning unset, and reads and
 * writes it through a Thrift protocol. read rebuilds a HashSet element by element from the stream,
 * write emits the set's size followed by each element, and both call validate. The Field enum maps
 * id 1 to the set and META_DATA records it as a set of structs. Copying, equality and ordering all
 * treat a null set as absent.
 */
package com.daltato.floor;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.TBase;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.SetMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TStruct;

/**
 * Holder class for a set of motion portals (floor transitions).
 */
@SuppressWarnings("all") public class FloorTransitionList implements Serializable, Cloneable, TBase<FloorTransitionList, FloorTransitionList.Field> {
  /**
   * Struct name used by write; the field descriptor below gives the set's wire name, SET type and
   * id 1, which read matches against.
   */
  private static final TStruct STRUCT_DESC = new TStruct("FloorTransitionList");

  private static final org.apache.thrift.protocol.TField FLOOR_TRANSITIONS_FIELD_DESC = new org.apache.thrift.protocol.TField("floorTransitions", org.apache.thrift.protocol.TType.SET, (short)1);

  /**
   * The set of motion portals
   */
  public Set<MotionPortalDescription> floorTransitions;

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum Field implements TFieldIdEnum {
    /**
     * The set of motion portals
     */
    FLOOR_TRANSITIONS((short)1, "floorTransitions");

    /**
     * Field name lookup, filled once from each constant by the static block below.
     */
    private static final Map<String, Field> BY_NAME = new HashMap<String, Field>();

    static {
      for (Field field : EnumSet.allOf(Field.class)) {
        BY_NAME.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Field with the given thrift Id, or null if its not present
     */
    public static Field findByThriftId(int fieldId) {
      // Only id 1 is known; any other id returns null.
      switch (fieldId) {
        case 1: // FLOOR_TRANSITIONS
          return FLOOR_TRANSITIONS;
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

  public static final Map<Field, FieldMetaData> META_DATA;
  static {
    // Describes the single field as a set whose elements are MotionPortalDescription structs, then
    // registers the map, wrapped as unmodifiable, with FieldMetaData under this class.
    Map<Field, FieldMetaData> tmpMap = new EnumMap<Field, FieldMetaData>(Field.class);
    tmpMap.put(Field.FLOOR_TRANSITIONS, new FieldMetaData("floorTransitions", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new SetMetaData(org.apache.thrift.protocol.TType.SET, 
            new StructMetaData(org.apache.thrift.protocol.TType.STRUCT, MotionPortalDescription.class))));
    META_DATA = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(FloorTransitionList.class, META_DATA);
  }

  public FloorTransitionList() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public FloorTransitionList(FloorTransitionList other) {
    // Builds a new HashSet of element copies made with the MotionPortalDescription copy
    // constructor, so later changes to other's set don't reach this one; an unset source leaves
    // this field null.
    if (other.isSetFloorTransitions()) {
      Set<MotionPortalDescription> __this__floorTransitions = new HashSet<MotionPortalDescription>();
      for (MotionPortalDescription other_element : other.floorTransitions) {
        __this__floorTransitions.add(new MotionPortalDescription(other_element));
      }
      this.floorTransitions = __this__floorTransitions;
    }
  }

  public FloorTransitionList deepCopy() {
    return new FloorTransitionList(this);
  }

  @Override
  public void clear() {
    this.floorTransitions = null;
  }

  /**
   * Returns the held set itself, not a copy, so changes made through it show up in this instance.
   */
  public Set<MotionPortalDescription> getFloorTransitions() {
    return this.floorTransitions;
  }

  /**
   * Stores the given set by reference and returns this for chaining; null leaves the field unset.
   */
  public FloorTransitionList setFloorTransitions(Set<MotionPortalDescription> floorTransitions) {
    this.floorTransitions = floorTransitions;
    return this;
  }

  public void unsetFloorTransitions() {
    this.floorTransitions = null;
  }

  /** Returns true if field floorTransitions is set (has been assigned a value) and false otherwise */
  public boolean isSetFloorTransitions() {
    return this.floorTransitions != null;
  }

  @SuppressWarnings("unchecked")
  public void setFieldValue(Field field, Object value) {
    switch (field) {
    case FLOOR_TRANSITIONS:
      if (value == null) {
        unsetFloorTransitions();
      } else {
        setFloorTransitions((Set<MotionPortalDescription>)value);
      }
      break;

    }
  }

  public Object getFieldValue(Field field) {
    switch (field) {
    case FLOOR_TRANSITIONS:
      return getFloorTransitions();

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(Field field) {
    // A null field is rejected explicitly before the switch.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case FLOOR_TRANSITIONS:
      return isSetFloorTransitions();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof FloorTransitionList)
      return this.isEqualTo((FloorTransitionList)that);
    return false;
  }

  /**
   * Both unset counts as equal and one unset as unequal; otherwise the two sets are compared with
   * Set.equals, which relies on the elements' own equals.
   */
  public boolean isEqualTo(FloorTransitionList that) {
    if (that == null)
      return false;

    boolean this_present_floorTransitions = true && this.isSetFloorTransitions();
    boolean that_present_floorTransitions = true && that.isSetFloorTransitions();
    if (this_present_floorTransitions || that_present_floorTransitions) {
      if (!(this_present_floorTransitions && that_present_floorTransitions))
        return false;
      if (!this.floorTransitions.equals(that.floorTransitions))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // A constant keeps the hash consistent with isEqualTo whatever the set holds.
    return 0;
  }

  /**
   * An unset set sorts before a set one, and when both are set TBaseHelper compares the two sets.
   * A null other throws NullPointerException at the class check.
   */
  public int compareTo(FloorTransitionList other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    FloorTransitionList typedOther = (FloorTransitionList)other;

    lastComparison = Boolean.valueOf(isSetFloorTransitions()).compareTo(typedOther.isSetFloorTransitions());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetFloorTransitions()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.floorTransitions, typedOther.floorTransitions);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public Field fieldForId(int fieldId) {
    return Field.findByThriftId(fieldId);
  }

  /**
   * A field absent from the stream leaves any existing set in place, since nothing is cleared
   * before reading.
   */
  public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
    org.apache.thrift.protocol.TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == org.apache.thrift.protocol.TType.STOP) { 
        break;
      }
      switch (field.id) {
        case 1: // FLOOR_TRANSITIONS
          if (field.type == org.apache.thrift.protocol.TType.SET) {
            {
              org.apache.thrift.protocol.TSet _set0 = iprot.readSetBegin();
              // Initial capacity is twice the announced size, for example 10 for five elements, so
              // that many entries fit under the default load factor without resizing.
              this.floorTransitions = new HashSet<MotionPortalDescription>(2*_set0.size);
              for (int _i1 = 0; _i1 < _set0.size; ++_i1)
              {
                // Each element is read into a new instance and then added; an element equal to one
                // already present does not grow the set, so it can end up smaller than the count
                // on the wire.
                MotionPortalDescription _elem2;
                _elem2 = new MotionPortalDescription();
                _elem2.read(iprot);
                this.floorTransitions.add(_elem2);
              }
              iprot.readSetEnd();
            }
          } else { 
            // A wrong wire type for id 1, like any unknown id, is skipped instead of failing.
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    validate();
  }

  public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // A null set is left out of the output; otherwise the header records STRUCT elements and the
    // current size, which must match the number of elements written after it.
    if (this.floorTransitions != null) {
      if (isSetFloorTransitions()) {
        oprot.writeFieldBegin(FLOOR_TRANSITIONS_FIELD_DESC);
        {
          oprot.writeSetBegin(new org.apache.thrift.protocol.TSet(org.apache.thrift.protocol.TType.STRUCT, this.floorTransitions.size()));
          for (MotionPortalDescription _iter3 : this.floorTransitions)
          {
            _iter3.write(oprot);
          }
          oprot.writeSetEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // The set prints through its own toString, or as null when unset.
    StringBuilder sb = new StringBuilder("FloorTransitionList(");

    sb.append("floorTransitions:");
    if (this.floorTransitions == null) {
      sb.append("null");
    } else {
      sb.append(this.floorTransitions);
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Called at the end of read and at the start of write, before any bytes are emitted.
   */
  public void validate() throws org.apache.thrift.TException {
    // No field is required, so there is nothing to check.
  }

}
