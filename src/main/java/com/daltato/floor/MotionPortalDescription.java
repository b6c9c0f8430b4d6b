/*
 * Holds a Thrift struct made of an optional set of exit DirectedLineSegments and an optional
 * entrance DirectedLineSegment, and moves it to and from a TProtocol. A field counts as present
 * exactly when its reference is non-null, so the has, clear, isSet, matches, compareTo and write
 * paths all key off null checks rather than separate flags. read fills fields from the stream by
 * numeric id and skips unknown or mistyped ones, while write emits only non-null fields, so a null
 * field round-trips as absent. The _Fields enum and FIELD_METADATA give by-id and reflective
 * access to the same two fields.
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
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.SetMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TSet;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class MotionPortalDescription implements Serializable, Cloneable, TBase<MotionPortalDescription, MotionPortalDescription._Fields> {
  private static final TStruct STRUCT_DESC = new TStruct("MotionPortalDescription");
  /**
   * Wire descriptor for exits: write sends it with id 1, and read's case 1 accepts only a set
   * under that id, so the id and type here must stay in step with _Fields.EXITS and the read
   * switch.
   */
  private static final TField EXITS_FIELD_DESC = new TField("exits", (byte)14, (short)1);
  /**
   * Wire descriptor for the entrance with id 2; read's case 2 accepts only a struct, so it must
   * agree with _Fields.ENTRANCE and the read switch.
   */
  private static final TField ENTRANCE_FIELD_DESC = new TField("entrance", (byte)12, (short)2);

  /**
   * Null means absent; setExits stores the caller's set itself, so later changes to that set show
   * through this struct.
   */
  public Set<DirectedLineSegment> exits;
  /**
   * Null means absent; a non-null value goes out as a nested struct under id 2.
   */
  public DirectedLineSegment entrance;

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * Ids 1 and 2 must match findByThriftId, the field descriptors and the read switch; an id
     * changed in only one of these places makes read skip that field.
     */
    EXITS((short)1, "exits"),
    ENTRANCE((short)2, "entrance");

    /**
     * Maps each field name to its constant, filled once by the static block below when the enum
     * initializes.
     */
    private static final Map<String, _Fields> BY_NAME = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        BY_NAME.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Unknown ids, such as 3, return null rather than throwing, and fieldForId passes that null
      // on to its caller.
      switch(fieldId) {
        case 1:
          return EXITS;
        case 2:
          return ENTRANCE;
        default:
          return null;
      }
    }


    private final short thriftId;
    private final String fieldName;

    _Fields(short thriftId, String fieldName) {
      this.thriftId = thriftId;
      this.fieldName = fieldName;
    }

    @Override
    public short getThriftFieldId() {
      return thriftId;
    }

    @Override
    public String getFieldName() {
      return fieldName;
    }
  }

  public static final Map<_Fields, FieldMetaData> FIELD_METADATA;

  static {
    // The EnumMap keeps entries in _Fields declaration order; it is wrapped unmodifiable before
    // being published, so the shared map cannot change after class initialization.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.EXITS, new FieldMetaData("exits", TFieldRequirementType.DEFAULT, 
        new SetMetaData(TType.SET, 
            new StructMetaData(TType.STRUCT, DirectedLineSegment.class))));
    tmpMap.put(_Fields.ENTRANCE, new FieldMetaData("entrance", TFieldRequirementType.DEFAULT, 
        new StructMetaData(TType.STRUCT, DirectedLineSegment.class)));
    FIELD_METADATA = Collections.unmodifiableMap(tmpMap);
    // Registers the map in Thrift's global metadata registry under this class, so library code can
    // look up these fields by class once this class has initialized.
    FieldMetaData.addStructMetaDataMap(MotionPortalDescription.class, FIELD_METADATA);
  }

  public MotionPortalDescription() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public MotionPortalDescription(MotionPortalDescription other) {
    // Absent fields stay null in the copy; a null other throws NullPointerException here.
    if (other.hasExits()) {
      // The copy is always a fresh HashSet whatever Set type other used, and each element passes
      // through DirectedLineSegment's copy constructor, so the two structs share no segment
      // objects.
      Set<DirectedLineSegment> __this__exits = new HashSet<DirectedLineSegment>();
      for (DirectedLineSegment other_element : other.exits) {
        __this__exits.add(new DirectedLineSegment(other_element));
      }
      this.exits = __this__exits;
    }
    if (other.hasEntrance()) {
      this.entrance = new DirectedLineSegment(other.entrance);
    }
  }

  public MotionPortalDescription deepCopy() {
    return new MotionPortalDescription(this);
  }

  @Override
  public void clear() {
    // Both fields return to null, the same state as a newly constructed instance.
    this.exits = null;
    this.entrance = null;
  }

  public Set<DirectedLineSegment> getExits() {
    return this.exits;
  }

  public MotionPortalDescription setExits(Set<DirectedLineSegment> exits) {
    this.exits = exits;
    return this;
  }

  public void clearExits() {
    this.exits = null;
  }

  /** Returns true if field exits is set (has been assigned a value) and false otherwise */
  public boolean hasExits() {
    return this.exits != null;
  }

  public DirectedLineSegment getEntrance() {
    return this.entrance;
  }

  public MotionPortalDescription setEntrance(DirectedLineSegment entrance) {
    this.entrance = entrance;
    return this;
  }

  public void clearEntrance() {
    this.entrance = null;
  }

  /** Returns true if field entrance is set (has been assigned a value) and false otherwise */
  public boolean hasEntrance() {
    return this.entrance != null;
  }

  /**
   * The value is cast without a check, so a wrong type throws ClassCastException; null clears the
   * field, and a null field argument throws NullPointerException from the switch.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case EXITS:
      if (value == null) {
        clearExits();
      } else {
        setExits((Set<DirectedLineSegment>)value);
      }
      break;

    case ENTRANCE:
      if (value == null) {
        clearEntrance();
      } else {
        setEntrance((DirectedLineSegment)value);
      }
      break;

    }
  }

  public Object getFieldValue(_Fields field) {
    switch (field) {
    case EXITS:
      return getExits();

    case ENTRANCE:
      return getEntrance();

    }
    // Reached only if a _Fields constant is added without a matching case above.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // A null field is rejected with IllegalArgumentException before the switch can throw
    // NullPointerException.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case EXITS:
      return hasExits();
    case ENTRANCE:
      return hasEntrance();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    // Any MotionPortalDescription, subclasses included, is compared through matches; null and
    // every other type are unequal.
    if (that == null)
      return false;
    if (that instanceof MotionPortalDescription)
      return this.matches((MotionPortalDescription)that);
    return false;
  }

  public boolean matches(MotionPortalDescription that) {
    if (that == null)
      return false;

    boolean this_present_exits = true && this.hasExits();
    boolean that_present_exits = true && that.hasExits();
    // A field missing on both sides counts as equal, but missing on only one side, for example
    // exits null here and an empty set there, makes the structs unequal.
    if (this_present_exits || that_present_exits) {
      if (!(this_present_exits && that_present_exits))
        return false;
      // Set equality rests on DirectedLineSegment's equals and hashCode for the elements.
      if (!this.exits.equals(that.exits))
        return false;
    }

    boolean this_present_entrance = true && this.hasEntrance();
    boolean that_present_entrance = true && that.hasEntrance();
    if (this_present_entrance || that_present_entrance) {
      if (!(this_present_entrance && that_present_entrance))
        return false;
      // The entrance is compared with isEqualTo rather than equals.
      if (!this.entrance.isEqualTo(that.entrance))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance hashes to 0, so equal instances always share a hash code whatever their
    // fields hold.
    return 0;
  }

  public int compareTo(MotionPortalDescription other) {
    // Instances of different runtime classes are ordered by class name; a null other throws
    // NullPointerException from getClass.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    MotionPortalDescription typedOther = (MotionPortalDescription)other;

    // Boolean false sorts before true, so a struct with no exits orders before one with exits:
    // false.compareTo(true) gives -1 and the method returns it at once.
    lastComparison = Boolean.valueOf(hasExits()).compareTo(typedOther.hasExits());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (hasExits()) {
      // Values are compared only when both sides have the field, since the presence flags matched
      // just above.
      lastComparison = TBaseHelper.compareTo(this.exits, typedOther.exits);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(hasEntrance()).compareTo(typedOther.hasEntrance());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (hasEntrance()) {
      lastComparison = TBaseHelper.compareTo(this.entrance, typedOther.entrance);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    TField field;
    // Fields are not cleared before reading, so reading into a used instance keeps any field the
    // stream lacks.
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id) {
        case 1: // EXITS
          if (field.type == TType.SET) {
            {
              TSet exitSet = iprot.readSetBegin();
              // A repeated id 1 in the stream replaces the earlier set. Capacity is twice the
              // announced count, so with the default load factor a set of 3 (capacity 6) takes all
              // elements without rehashing; a negative count makes the HashSet constructor throw
              // IllegalArgumentException.
              this.exits = new HashSet<DirectedLineSegment>(2*exitSet.size);
              for (int i = 0; i < exitSet.size; ++i)
              {
                DirectedLineSegment element;
                element = new DirectedLineSegment();
                element.read(iprot);
                // Elements that compare equal collapse into one, so the set can end up smaller
                // than exitSet.size.
                this.exits.add(element);
              }
              iprot.readSetEnd();
            }
          } else { 
            // Id 1 with the wrong type is skipped and leaves exits as it was.
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // ENTRANCE
          if (field.type == TType.STRUCT) {
            this.entrance = new DirectedLineSegment();
            this.entrance.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Unknown ids are skipped, so data carrying extra fields still reads.
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // validate has an empty body, so nothing is rejected after reading.
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    // Runs before any bytes are written, so a check added to validate would stop output before a
    // partial struct appears.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // Null fields are left out of the stream entirely, so a reader sees them as absent and keeps
    // them null.
    if (this.exits != null) {
      oprot.writeFieldBegin(EXITS_FIELD_DESC);
      {
        // The set header carries the count from size(), and each element follows as a nested
        // struct in the set's iteration order.
        oprot.writeSetBegin(new TSet(TType.STRUCT, this.exits.size()));
        for (DirectedLineSegment exit : this.exits)
        {
          exit.write(oprot);
        }
        oprot.writeSetEnd();
      }
      oprot.writeFieldEnd();
    }
    if (this.entrance != null) {
      oprot.writeFieldBegin(ENTRANCE_FIELD_DESC);
      this.entrance.write(oprot);
      oprot.writeFieldEnd();
    }
    // The stop marker ends the field list; read's loop breaks on it.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // Prints each field as name:value separated by ", ", with null shown as null and sets and
    // segments through their own toString.
    StringBuilder sb = new StringBuilder("MotionPortalDescription(");
    boolean first = true;

    sb.append("exits:");
    if (this.exits == null) {
      sb.append("null");
    } else {
      sb.append(this.exits);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("entrance:");
    if (this.entrance == null) {
      sb.append("null");
    } else {
      sb.append(this.entrance);
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * No checks: both fields are optional, so any combination of null values passes.
   */
  public void validate() throws TException {
  }

}
