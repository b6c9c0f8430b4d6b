/*
 * Holds a segment on a floor as a start point, an end point and a floor id, each optional with
 * null meaning unset, and moves it to and from a Thrift protocol. read walks the incoming fields
 * by id into the public fields, write emits only the non-null ones between a struct header and a
 * stop marker, and both call validate. The nested Field enum ties ids 1 to 3 to field names, and
 * META_DATA describes their types to the Thrift library. Equality, ordering and copying all treat
 * a null field as absent, so two segments that both lack a field still match on it.
 */
package com.daltato.floor;

import com.daltato.datarun.model.Point2d;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TStruct;

/**
 * A directed line segment from coordA to coordB on a floor.
 */
@SuppressWarnings("all") public class DirectedLineSegment implements Serializable, Cloneable, TBase<DirectedLineSegment, DirectedLineSegment.Field> {
  /**
   * Struct name passed to writeStructBegin; the three field descriptors below carry the wire name,
   * type and id that write emits, and those ids must match the cases in read and findByThriftId.
   */
  private static final TStruct STRUCT_DESC = new TStruct("DirectedLineSegment");

  private static final org.apache.thrift.protocol.TField COORD_A_FIELD_DESC = new org.apache.thrift.protocol.TField("coordA", org.apache.thrift.protocol.TType.STRUCT, (short)1);
  private static final org.apache.thrift.protocol.TField COORD_B_FIELD_DESC = new org.apache.thrift.protocol.TField("coordB", org.apache.thrift.protocol.TType.STRUCT, (short)2);
  private static final org.apache.thrift.protocol.TField FLOOR_ID_FIELD_DESC = new org.apache.thrift.protocol.TField("floorId", org.apache.thrift.protocol.TType.STRING, (short)3);

  /**
   * The start point of the segment
   */
  public Point2d coordA;
  /**
   * The end point of the segment
   */
  public Point2d coordB;
  /**
   * The id of the floor the segment lies on
   */
  public String floorId;

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum Field implements TFieldIdEnum {
    /**
     * The start point of the segment
     */
    COORD_A((short)1, "coordA"),
    /**
     * The end point of the segment
     */
    COORD_B((short)2, "coordB"),
    /**
     * The id of the floor the segment lies on
     */
    FLOOR_ID((short)3, "floorId");

    /**
     * Name-to-constant lookup, filled once by the static block below from each constant's field
     * name.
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
      // Maps a wire id to its constant; any other id, such as 0 or 4, yields null, which
      // fieldForId passes straight on to its caller.
      switch (fieldId) {
        case 1: // COORD_A
          return COORD_A;
        case 2: // COORD_B
          return COORD_B;
        case 3: // FLOOR_ID
          return FLOOR_ID;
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

  /**
   * Per-field type descriptions keyed by Field: coordA and coordB are described as Point2d structs
   * and floorId as a string, all with the default requirement level.
   */
  public static final Map<Field, FieldMetaData> META_DATA;
  static {
    Map<Field, FieldMetaData> tmpMap = new EnumMap<Field, FieldMetaData>(Field.class);
    tmpMap.put(Field.COORD_A, new FieldMetaData("coordA", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new StructMetaData(org.apache.thrift.protocol.TType.STRUCT, Point2d.class)));
    tmpMap.put(Field.COORD_B, new FieldMetaData("coordB", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new StructMetaData(org.apache.thrift.protocol.TType.STRUCT, Point2d.class)));
    tmpMap.put(Field.FLOOR_ID, new FieldMetaData("floorId", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
    // Wrapped as unmodifiable before being registered with FieldMetaData under this class, so the
    // registered map cannot be changed afterwards.
    META_DATA = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(DirectedLineSegment.class, META_DATA);
  }

  public DirectedLineSegment() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public DirectedLineSegment(DirectedLineSegment other) {
    // Unset fields of other stay null here; set points are copied through the Point2d copy
    // constructor, while floorId is shared because String is immutable.
    if (other.isSetCoordA()) {
      this.coordA = new Point2d(other.coordA);
    }
    if (other.isSetCoordB()) {
      this.coordB = new Point2d(other.coordB);
    }
    if (other.isSetFloorId()) {
      this.floorId = other.floorId;
    }
  }

  public DirectedLineSegment deepCopy() {
    return new DirectedLineSegment(this);
  }

  @Override
  public void clear() {
    // Resetting all three to null makes every isSet method return false, the same state as a
    // freshly constructed instance.
    this.coordA = null;
    this.coordB = null;
    this.floorId = null;
  }

  /**
   * The start point of the segment
   */
  public Point2d getCoordA() {
    return this.coordA;
  }

  /**
   * The start point of the segment
   */
  public DirectedLineSegment setCoordA(Point2d coordA) {
    // Returns this so calls can be chained, as in setCoordA(a).setCoordB(b); passing null has the
    // same effect as unsetCoordA.
    this.coordA = coordA;
    return this;
  }

  public void unsetCoordA() {
    this.coordA = null;
  }

  /** Returns true if field coordA is set (has been assigned a value) and false otherwise */
  public boolean isSetCoordA() {
    return this.coordA != null;
  }

  /**
   * The end point of the segment
   */
  public Point2d getCoordB() {
    return this.coordB;
  }

  /**
   * The end point of the segment
   */
  public DirectedLineSegment setCoordB(Point2d coordB) {
    this.coordB = coordB;
    return this;
  }

  public void unsetCoordB() {
    this.coordB = null;
  }

  /** Returns true if field coordB is set (has been assigned a value) and false otherwise */
  public boolean isSetCoordB() {
    return this.coordB != null;
  }

  /**
   * The id of the floor the segment lies on
   */
  public String getFloorId() {
    return this.floorId;
  }

  /**
   * The id of the floor the segment lies on
   */
  public DirectedLineSegment setFloorId(String floorId) {
    this.floorId = floorId;
    return this;
  }

  public void unsetFloorId() {
    this.floorId = null;
  }

  /** Returns true if field floorId is set (has been assigned a value) and false otherwise */
  public boolean isSetFloorId() {
    return this.floorId != null;
  }

  public void setFieldValue(Field field, Object value) {
    // A null value unsets the chosen field; any other value is cast to that field's type, so a
    // value of the wrong class throws ClassCastException.
    switch (field) {
    case COORD_A:
      if (value == null) {
        unsetCoordA();
      } else {
        setCoordA((Point2d)value);
      }
      break;

    case COORD_B:
      if (value == null) {
        unsetCoordB();
      } else {
        setCoordB((Point2d)value);
      }
      break;

    case FLOOR_ID:
      if (value == null) {
        unsetFloorId();
      } else {
        setFloorId((String)value);
      }
      break;

    }
  }

  public Object getFieldValue(Field field) {
    // Returns the field's current value, null when unset; the throw after the switch is reached
    // only for a constant with no case here.
    switch (field) {
    case COORD_A:
      return getCoordA();

    case COORD_B:
      return getCoordB();

    case FLOOR_ID:
      return getFloorId();

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(Field field) {
    // A null field is rejected explicitly here instead of reaching the switch.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case COORD_A:
      return isSetCoordA();
    case COORD_B:
      return isSetCoordB();
    case FLOOR_ID:
      return isSetFloorId();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    // Null and objects of any other class are unequal; otherwise the field-by-field rules of
    // isEqualTo decide.
    if (that == null)
      return false;
    if (that instanceof DirectedLineSegment)
      return this.isEqualTo((DirectedLineSegment)that);
    return false;
  }

  /**
   * Each field passes when both sides lack it, or both have it and the values match; a field set
   * on only one side fails at once. For example, two segments with equal points where only one has
   * a floorId are unequal.
   */
  public boolean isEqualTo(DirectedLineSegment that) {
    if (that == null)
      return false;

    boolean this_present_coordA = true && this.isSetCoordA();
    boolean that_present_coordA = true && that.isSetCoordA();
    if (this_present_coordA || that_present_coordA) {
      if (!(this_present_coordA && that_present_coordA))
        return false;
      if (!this.coordA.deepEquals(that.coordA))
        return false;
    }

    boolean this_present_coordB = true && this.isSetCoordB();
    boolean that_present_coordB = true && that.isSetCoordB();
    if (this_present_coordB || that_present_coordB) {
      if (!(this_present_coordB && that_present_coordB))
        return false;
      if (!this.coordB.deepEquals(that.coordB))
        return false;
    }

    boolean this_present_floorId = true && this.isSetFloorId();
    boolean that_present_floorId = true && that.isSetFloorId();
    if (this_present_floorId || that_present_floorId) {
      if (!(this_present_floorId && that_present_floorId))
        return false;
      if (!this.floorId.equals(that.floorId))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // A constant keeps the hash consistent with isEqualTo for any field values, since equal
    // instances always share it.
    return 0;
  }

  /**
   * Orders by coordA, then coordB, then floorId; at each step an unset field sorts before a set
   * one, because Boolean false compares below true, and values are compared only when both are
   * set. A null other throws NullPointerException at the class check.
   */
  public int compareTo(DirectedLineSegment other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    DirectedLineSegment typedOther = (DirectedLineSegment)other;

    lastComparison = Boolean.valueOf(isSetCoordA()).compareTo(typedOther.isSetCoordA());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCoordA()) {
      // TBaseHelper compares the two Point2d values; the first nonzero result among the fields
      // decides the order.
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.coordA, typedOther.coordA);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetCoordB()).compareTo(typedOther.isSetCoordB());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCoordB()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.coordB, typedOther.coordB);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetFloorId()).compareTo(typedOther.isSetFloorId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetFloorId()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.floorId, typedOther.floorId);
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
   * Fields missing from the stream keep whatever value this instance already held, since nothing
   * is cleared before reading.
   */
  public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
    org.apache.thrift.protocol.TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // A STOP field marks the end of the struct and ends the loop.
      if (field.type == org.apache.thrift.protocol.TType.STOP) { 
        break;
      }
      switch (field.id) {
        case 1: // COORD_A
          // A known id with a mismatched wire type, like any unknown id under default, is skipped
          // rather than failing, so extra or retyped fields from other writers are tolerated.
          if (field.type == org.apache.thrift.protocol.TType.STRUCT) {
            // A fresh Point2d is created and filled from the stream, replacing any earlier start
            // point.
            this.coordA = new Point2d();
            this.coordA.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // COORD_B
          if (field.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.coordB = new Point2d();
            this.coordB.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // FLOOR_ID
          if (field.type == org.apache.thrift.protocol.TType.STRING) {
            this.floorId = iprot.readString();
          } else { 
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
    // Null fields are left out entirely, so a reader sees them as absent rather than as empty
    // values.
    if (this.coordA != null) {
      if (isSetCoordA()) {
        oprot.writeFieldBegin(COORD_A_FIELD_DESC);
        this.coordA.write(oprot);
        oprot.writeFieldEnd();
      }
    }
    if (this.coordB != null) {
      if (isSetCoordB()) {
        oprot.writeFieldBegin(COORD_B_FIELD_DESC);
        this.coordB.write(oprot);
        oprot.writeFieldEnd();
      }
    }
    if (this.floorId != null) {
      if (isSetFloorId()) {
        oprot.writeFieldBegin(FLOOR_ID_FIELD_DESC);
        oprot.writeString(this.floorId);
        oprot.writeFieldEnd();
      }
    }
    // This stop marker is what ends the read loop on the receiving side.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // Unset fields print as the text null and fields are joined by a comma and space, giving for
    // example DirectedLineSegment(coordA:null, coordB:null, floorId:f1).
    StringBuilder sb = new StringBuilder("DirectedLineSegment(");
    boolean first = true;

    sb.append("coordA:");
    if (this.coordA == null) {
      sb.append("null");
    } else {
      sb.append(this.coordA);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("coordB:");
    if (this.coordB == null) {
      sb.append("null");
    } else {
      sb.append(this.coordB);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("floorId:");
    if (this.floorId == null) {
      sb.append("null");
    } else {
      sb.append(this.floorId);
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
