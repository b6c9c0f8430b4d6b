/*
 * Holds four double totals under Thrift ids 1 to 4 and moves them to and from a TProtocol. Because
 * a double cannot be null, presence is tracked in a four-bit BitSet: setters and read set a bit,
 * the clear methods drop it, and isSet, compareTo and read's required-field check consult it.
 * matches, getFieldValue, write and toString work on the raw values and ignore the bits. read
 * fails with TProtocolException unless all four bits are set when it finishes, while write always
 * emits all four values.
 */
package com.daltato.stats;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class ObservationStats implements Serializable, Cloneable, TBase<ObservationStats, ObservationStats._Fields> {
  private static final TStruct STRUCT_DESC = new TStruct("ObservationStats");
  /**
   * Each of these four descriptors pairs a name with the id that read's switch expects, 1 to 4,
   * and a type byte that must match the TType.DOUBLE check there, or read skips the value and then
   * fails the required-field check.
   */
  private static final TField SUM_WEIGHTS_FIELD_DESC = new TField("sumWeights", (byte)4, (short)1);
  private static final TField SUM_FIELD_DESC = new TField("sum", (byte)4, (short)2);
  private static final TField SUM_SQUARED_FIELD_DESC = new TField("sumSquared", (byte)4, (short)3);
  private static final TField SUM_SQUARED_WEIGHTS_FIELD_DESC = new TField("sumSquaredWeights", (byte)4, (short)4);

  /**
   * The fields are public, so assigning one directly bypasses its setter and leaves its isset bit
   * unchanged.
   */
  public double sumWeights;
  public double sum;
  public double sumSquared;
  public double sumSquaredWeights;

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * Ids must stay equal to those in findByThriftId, the field descriptors and the read switch.
     */
    SUM_WEIGHTS((short)1, "sumWeights"),
    SUM((short)2, "sum"),
    SUM_SQUARED((short)3, "sumSquared"),
    SUM_SQUARED_WEIGHTS((short)4, "sumSquaredWeights");

    /**
     * Filled with each field's name by the static block when the enum initializes.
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
      // Returns null for ids outside 1 to 4, for example 5, and fieldForId passes that on.
      switch(fieldId) {
        case 1:
          return SUM_WEIGHTS;
        case 2:
          return SUM;
        case 3:
          return SUM_SQUARED;
        case 4:
          return SUM_SQUARED_WEIGHTS;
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

  // isset id assignments
  private static final int __SUMWEIGHTS_ISSET_ID = 0;
  private static final int __SUM_ISSET_ID = 1;
  private static final int __SUMSQUARED_ISSET_ID = 2;
  private static final int __SUMSQUAREDWEIGHTS_ISSET_ID = 3;
  /**
   * One bit per field at the indexes above; a new instance starts with all four bits clear even
   * though every value reads 0.0.
   */
  private BitSet __isset_bit_vector = new BitSet(4);

  public static final Map<_Fields, FieldMetaData> FIELD_METADATA;

  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    // All four are REQUIRED in the metadata; read enforces this itself after its loop.
    tmpMap.put(_Fields.SUM_WEIGHTS, new FieldMetaData("sumWeights", TFieldRequirementType.REQUIRED, 
        new FieldValueMetaData(TType.DOUBLE)));
    tmpMap.put(_Fields.SUM, new FieldMetaData("sum", TFieldRequirementType.REQUIRED, 
        new FieldValueMetaData(TType.DOUBLE)));
    tmpMap.put(_Fields.SUM_SQUARED, new FieldMetaData("sumSquared", TFieldRequirementType.REQUIRED, 
        new FieldValueMetaData(TType.DOUBLE)));
    tmpMap.put(_Fields.SUM_SQUARED_WEIGHTS, new FieldMetaData("sumSquaredWeights", TFieldRequirementType.REQUIRED, 
        new FieldValueMetaData(TType.DOUBLE)));
    FIELD_METADATA = Collections.unmodifiableMap(tmpMap);
    // Registers the map in Thrift's global metadata registry under this class once the class
    // initializes.
    FieldMetaData.addStructMetaDataMap(ObservationStats.class, FIELD_METADATA);
  }

  public ObservationStats() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public ObservationStats(ObservationStats other) {
    // Replaces this object's bits with other's so presence matches the source; the doubles copy by
    // value, so the copy shares no state with other.
    __isset_bit_vector.clear();
    __isset_bit_vector.or(other.__isset_bit_vector);
    this.sumWeights = other.sumWeights;
    this.sum = other.sum;
    this.sumSquared = other.sumSquared;
    this.sumSquaredWeights = other.sumSquaredWeights;
  }

  public ObservationStats deepCopy() {
    return new ObservationStats(this);
  }

  @Override
  public void clear() {
    // The values are reset here, and the isset bits are cleared with them.
    __isset_bit_vector.clear();
    this.sumWeights = 0.0;
    this.sum = 0.0;
    this.sumSquared = 0.0;
    this.sumSquaredWeights = 0.0;
  }

  public double getSumWeights() {
    return this.sumWeights;
  }

  /**
   * Storing a value always marks it present, 0.0 included, so presence cannot be inferred from the
   * value.
   */
  public ObservationStats setSumWeights(double sumWeights) {
    this.sumWeights = sumWeights;
    markSumWeightsSet(true);
    return this;
  }

  public void clearSumWeights() {
    // Only the bit drops; the value stays, and getSumWeights, matches, write and toString still
    // see it. After setSumWeights(2.5) then clearSumWeights(), getSumWeights() still returns 2.5.
    __isset_bit_vector.clear(__SUMWEIGHTS_ISSET_ID);
  }

  /** Returns true if field sumWeights is set (has been assigned a value) and false otherwise */
  public boolean hasSumWeights() {
    return __isset_bit_vector.get(__SUMWEIGHTS_ISSET_ID);
  }

  /**
   * Changes presence without touching the value; read calls it right after storing a decoded
   * double.
   */
  public void markSumWeightsSet(boolean value) {
    __isset_bit_vector.set(__SUMWEIGHTS_ISSET_ID, value);
  }

  public double getSum() {
    return this.sum;
  }

  public ObservationStats setSum(double sum) {
    this.sum = sum;
    markSumSet(true);
    return this;
  }

  public void clearSum() {
    // As with clearSumWeights, sum keeps its stored value and only presence changes.
    __isset_bit_vector.clear(__SUM_ISSET_ID);
  }

  /** Returns true if field sum is set (has been assigned a value) and false otherwise */
  public boolean hasSum() {
    return __isset_bit_vector.get(__SUM_ISSET_ID);
  }

  public void markSumSet(boolean value) {
    __isset_bit_vector.set(__SUM_ISSET_ID, value);
  }

  public double getSumSquared() {
    return this.sumSquared;
  }

  public ObservationStats setSumSquared(double sumSquared) {
    this.sumSquared = sumSquared;
    markSumSquaredSet(true);
    return this;
  }

  public void clearSumSquared() {
    __isset_bit_vector.clear(__SUMSQUARED_ISSET_ID);
  }

  /** Returns true if field sumSquared is set (has been assigned a value) and false otherwise */
  public boolean hasSumSquared() {
    return __isset_bit_vector.get(__SUMSQUARED_ISSET_ID);
  }

  public void markSumSquaredSet(boolean value) {
    __isset_bit_vector.set(__SUMSQUARED_ISSET_ID, value);
  }

  public double getSumSquaredWeights() {
    return this.sumSquaredWeights;
  }

  public ObservationStats setSumSquaredWeights(double sumSquaredWeights) {
    this.sumSquaredWeights = sumSquaredWeights;
    markSumSquaredWeightsSet(true);
    return this;
  }

  public void clearSumSquaredWeights() {
    __isset_bit_vector.clear(__SUMSQUAREDWEIGHTS_ISSET_ID);
  }

  /** Returns true if field sumSquaredWeights is set (has been assigned a value) and false otherwise */
  public boolean hasSumSquaredWeights() {
    return __isset_bit_vector.get(__SUMSQUAREDWEIGHTS_ISSET_ID);
  }

  public void markSumSquaredWeightsSet(boolean value) {
    __isset_bit_vector.set(__SUMSQUAREDWEIGHTS_ISSET_ID, value);
  }

  /**
   * Each value is cast to Double and unboxed, so an Integer or any other type throws
   * ClassCastException; null only clears the bit and keeps the stored value.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case SUM_WEIGHTS:
      if (value == null) {
        clearSumWeights();
      } else {
        setSumWeights((Double)value);
      }
      break;

    case SUM:
      if (value == null) {
        clearSum();
      } else {
        setSum((Double)value);
      }
      break;

    case SUM_SQUARED:
      if (value == null) {
        clearSumSquared();
      } else {
        setSumSquared((Double)value);
      }
      break;

    case SUM_SQUARED_WEIGHTS:
      if (value == null) {
        clearSumSquaredWeights();
      } else {
        setSumSquaredWeights((Double)value);
      }
      break;

    }
  }

  /**
   * Boxes the current value whether or not its bit is set, so an absent field reads as its stored
   * double, 0.0 on a new object.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case SUM_WEIGHTS:
      return Double.valueOf(getSumWeights());

    case SUM:
      return Double.valueOf(getSum());

    case SUM_SQUARED:
      return Double.valueOf(getSumSquared());

    case SUM_SQUARED_WEIGHTS:
      return Double.valueOf(getSumSquaredWeights());

    }
    // Reached only if a constant is added to _Fields without a case here.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // A null field is rejected before the switch could throw NullPointerException.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case SUM_WEIGHTS:
      return hasSumWeights();
    case SUM:
      return hasSum();
    case SUM_SQUARED:
      return hasSumSquared();
    case SUM_SQUARED_WEIGHTS:
      return hasSumSquaredWeights();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof ObservationStats)
      return this.matches((ObservationStats)that);
    return false;
  }

  public boolean matches(ObservationStats that) {
    if (that == null)
      return false;

    // Presence is fixed to true for every field, so isset bits play no part and only the stored
    // values are compared.
    boolean this_present_sumWeights = true;
    boolean that_present_sumWeights = true;
    if (this_present_sumWeights || that_present_sumWeights) {
      if (!(this_present_sumWeights && that_present_sumWeights))
        return false;
      // Uses primitive !=, under which NaN differs from itself and 0.0 equals -0.0; with NaN in
      // any field, matches returns false even against the same object.
      if (this.sumWeights != that.sumWeights)
        return false;
    }

    boolean this_present_sum = true;
    boolean that_present_sum = true;
    if (this_present_sum || that_present_sum) {
      if (!(this_present_sum && that_present_sum))
        return false;
      if (this.sum != that.sum)
        return false;
    }

    boolean this_present_sumSquared = true;
    boolean that_present_sumSquared = true;
    if (this_present_sumSquared || that_present_sumSquared) {
      if (!(this_present_sumSquared && that_present_sumSquared))
        return false;
      if (this.sumSquared != that.sumSquared)
        return false;
    }

    boolean this_present_sumSquaredWeights = true;
    boolean that_present_sumSquaredWeights = true;
    if (this_present_sumSquaredWeights || that_present_sumSquaredWeights) {
      if (!(this_present_sumSquaredWeights && that_present_sumSquaredWeights))
        return false;
      if (this.sumSquaredWeights != that.sumSquaredWeights)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance hashes to 0, so equal instances always share a hash code.
    return 0;
  }

  public int compareTo(ObservationStats other) {
    // Instances of different runtime classes are ordered by class name; a null other throws
    // NullPointerException.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    ObservationStats typedOther = (ObservationStats)other;

    // Unlike matches, this consults isset bits: a struct with sumWeights unset orders before one
    // with it set, since false.compareTo(true) is -1, whatever the values.
    lastComparison = Boolean.valueOf(hasSumWeights()).compareTo(typedOther.hasSumWeights());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (hasSumWeights()) {
      // Values are compared only when both bits are set, since the flags matched just above.
      lastComparison = TBaseHelper.compareTo(this.sumWeights, typedOther.sumWeights);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(hasSum()).compareTo(typedOther.hasSum());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (hasSum()) {
      lastComparison = TBaseHelper.compareTo(this.sum, typedOther.sum);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(hasSumSquared()).compareTo(typedOther.hasSumSquared());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (hasSumSquared()) {
      lastComparison = TBaseHelper.compareTo(this.sumSquared, typedOther.sumSquared);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(hasSumSquaredWeights()).compareTo(typedOther.hasSumSquaredWeights());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (hasSumSquaredWeights()) {
      lastComparison = TBaseHelper.compareTo(this.sumSquaredWeights, typedOther.sumSquaredWeights);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Zero means all four bits agree and every value behind a set bit agrees; values behind
    // cleared bits are not compared.
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    TField field;
    // Values and bits are not reset first, so a field already set on this instance passes the
    // required checks even if the stream lacks its id.
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id) {
        case 1: // SUM_WEIGHTS
          if (field.type == TType.DOUBLE) {
            // Storing the value and then its bit lets the checks after the loop confirm the field
            // arrived.
            this.sumWeights = iprot.readDouble();
            markSumWeightsSet(true);
          } else { 
            // A field with the right id but a non-double type is skipped, and its bit stays as it
            // was.
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // SUM
          if (field.type == TType.DOUBLE) {
            this.sum = iprot.readDouble();
            markSumSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // SUM_SQUARED
          if (field.type == TType.DOUBLE) {
            this.sumSquared = iprot.readDouble();
            markSumSquaredSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // SUM_SQUARED_WEIGHTS
          if (field.type == TType.DOUBLE) {
            this.sumSquaredWeights = iprot.readDouble();
            markSumSquaredWeightsSet(true);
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

    // check for required fields of primitive type, which can't be checked in the validate method
    if (!hasSumWeights()) {
      // Checks run in id order, so with both sumWeights and sum missing only sumWeights is
      // reported; the message embeds toString, which shows raw values including ones never read.
      throw new TProtocolException("Required field 'sumWeights' was not found in serialized data! Struct: " + toString());
    }
    if (!hasSum()) {
      throw new TProtocolException("Required field 'sum' was not found in serialized data! Struct: " + toString());
    }
    if (!hasSumSquared()) {
      throw new TProtocolException("Required field 'sumSquared' was not found in serialized data! Struct: " + toString());
    }
    if (!hasSumSquaredWeights()) {
      throw new TProtocolException("Required field 'sumSquaredWeights' was not found in serialized data! Struct: " + toString());
    }
    // validate has an empty body, so the explicit checks above are the only ones read applies.
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    // Runs before anything is written; validate is empty, so bits are not checked and an unset
    // field goes out with its stored value.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // All four values are written unconditionally: a new ObservationStats writes 0.0 four times,
    // and reading that back succeeds with all four bits set.
    oprot.writeFieldBegin(SUM_WEIGHTS_FIELD_DESC);
    oprot.writeDouble(this.sumWeights);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(SUM_FIELD_DESC);
    oprot.writeDouble(this.sum);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(SUM_SQUARED_FIELD_DESC);
    oprot.writeDouble(this.sumSquared);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(SUM_SQUARED_WEIGHTS_FIELD_DESC);
    oprot.writeDouble(this.sumSquaredWeights);
    oprot.writeFieldEnd();
    // The stop marker ends the field list; read's loop breaks on it.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // Lists the four raw values in id order separated by ", ", ignoring isset bits.
    StringBuilder sb = new StringBuilder("ObservationStats(");
    boolean first = true;

    sb.append("sumWeights:");
    sb.append(this.sumWeights);
    first = false;
    if (!first) sb.append(", ");
    sb.append("sum:");
    sb.append(this.sum);
    first = false;
    if (!first) sb.append(", ");
    sb.append("sumSquared:");
    sb.append(this.sumSquared);
    first = false;
    if (!first) sb.append(", ");
    sb.append("sumSquaredWeights:");
    sb.append(this.sumSquaredWeights);
    sb.append(")");
    return sb.toString();
  }

  /**
   * No checks here; required fields are enforced only at the end of read.
   */
  public void validate() throws TException {
  }

}
