/*
 * Defines a Thrift struct for a named map region: a region name, an image file name, two Point2d
 * corners and an optional PopupData. read() decodes fields from a TProtocol by numeric id, and
 * write() encodes every non-null field under the same ids. The RegionField enum links each id to
 * its field, and metaDataMap registers per-field type information with Thrift's FieldMetaData
 * registry. A null field means "unset" throughout: the isSet methods, equality, ordering, copying
 * and serialization all branch on that test.
 */
package com.daltato.data;

import com.daltato.datarun.model.Point2d;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class RegionData implements Serializable, Cloneable, TBase<RegionData, RegionData.RegionField> {
  private static final TStruct STRUCT_DESC = new TStruct("RegionData");

  /**
   * The byte is the Thrift wire type: 11 is TType.STRING and 12 is TType.STRUCT. The short is the
   * field id that read() switches on and findByThriftId maps back.
   */
  private static final TField REGION_NAME_FIELD_DESC = new TField("regionName", (byte)11, (short)1);
  private static final TField IMAGE_FILE_NAME_FIELD_DESC = new TField("imageFileName", (byte)11, (short)2);
  private static final TField BOTTOM_LEFT_FIELD_DESC = new TField("bottomLeft", (byte)12, (short)3);
  private static final TField TOP_RIGHT_FIELD_DESC = new TField("topRight", (byte)12, (short)4);
  private static final TField POPUP_FIELD_DESC = new TField("popup", (byte)12, (short)5);

  /**
   * Every field is public and null-able, and null is the only "unset" marker. Writing null
   * directly has the same effect as calling the matching unset method.
   */
  public String regionName;
  public String imageFileName;
  public Point2d bottomLeft;
  public Point2d topRight;
  public PopupData popup;

  public enum RegionField implements TFieldIdEnum {
    REGION_NAME((short)1, "regionName"),
    IMAGE_FILE_NAME((short)2, "imageFileName"),
    BOTTOM_LEFT((short)3, "bottomLeft"),
    TOP_RIGHT((short)4, "topRight"),
    POPUP((short)5, "popup");

    /**
     * Maps each field's name string to its constant and is filled once by the static block below
     * when the enum class loads.
     */
    private static final Map<String, RegionField> byName = new HashMap<String, RegionField>();

    static {
      for (RegionField field : EnumSet.allOf(RegionField.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Returns null for any id outside 1 to 5, so a caller such as fieldForId must expect null. For
     * example, fieldForId(6) yields null rather than throwing.
     */
    public static RegionField findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1:
          return REGION_NAME;
        case 2:
          return IMAGE_FILE_NAME;
        case 3:
          return BOTTOM_LEFT;
        case 4:
          return TOP_RIGHT;
        case 5:
          return POPUP;
        default:
          return null;
      }
    }

    private final short thriftId;
    private final String fieldName;

    RegionField(short thriftId, String fieldName) {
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
   * Requirement byte 3 is TFieldRequirementType.DEFAULT for the first four fields, and 2 is
   * OPTIONAL for popup. The map is wrapped as unmodifiable and then registered under
   * RegionData.class so Thrift's generic helpers can find it by class.
   */
  public static final Map<RegionField, FieldMetaData> metaDataMap;
  static {
    Map<RegionField, FieldMetaData> tmpMap = new EnumMap<RegionField, FieldMetaData>(RegionField.class);
    tmpMap.put(RegionField.REGION_NAME, new FieldMetaData("regionName", (byte)3,
      new FieldValueMetaData((byte)11)));
    tmpMap.put(RegionField.IMAGE_FILE_NAME, new FieldMetaData("imageFileName", (byte)3,
      new FieldValueMetaData((byte)11)));
    tmpMap.put(RegionField.BOTTOM_LEFT, new FieldMetaData("bottomLeft", (byte)3,
      new StructMetaData((byte)12, Point2d.class)));
    tmpMap.put(RegionField.TOP_RIGHT, new FieldMetaData("topRight", (byte)3,
      new StructMetaData((byte)12, Point2d.class)));
    tmpMap.put(RegionField.POPUP, new FieldMetaData("popup", (byte)2,
      new StructMetaData((byte)12, PopupData.class)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(RegionData.class, metaDataMap);
  }

  public RegionData() {
  }

  /**
   * Copies only the fields that are set in other, leaving the rest null. The strings are shared
   * because they are immutable, and the corners and popup are rebuilt through their own copy
   * constructors. A null other throws NullPointerException at the first isSet call.
   */
  public RegionData(RegionData other) {
    if (other.isSetRegionName()) {
      this.regionName = other.regionName;
    }
    if (other.isSetImageFileName()) {
      this.imageFileName = other.imageFileName;
    }
    if (other.isSetBottomLeft()) {
      this.bottomLeft = new Point2d(other.bottomLeft);
    }
    if (other.isSetTopRight()) {
      this.topRight = new Point2d(other.topRight);
    }
    if (other.isSetPopup()) {
      this.popup = new PopupData(other.popup);
    }
  }

  /**
   * Returns a fresh instance through the copy constructor, so the result follows that
   * constructor's rules.
   */
  public RegionData deepCopy() {
    return new RegionData(this);
  }

  /**
   * Resets all five fields to null, so every isSet method returns false afterwards.
   */
  public void clear() {
    this.regionName = null;
    this.imageFileName = null;
    this.bottomLeft = null;
    this.topRight = null;
    this.popup = null;
  }

  public String getRegionName() {
    return this.regionName;
  }

  /**
   * Setters return this so calls can be chained. Passing null is the same as unsetting the field.
   */
  public RegionData setRegionName(String regionName) {
    this.regionName = regionName;
    return this;
  }

  public void unsetRegionName() {
    this.regionName = null;
  }

  // Returns true if field regionName is set (has been assigned a value) and false otherwise
  public boolean isSetRegionName() {
    return this.regionName != null;
  }

  public String getImageFileName() {
    return this.imageFileName;
  }

  public RegionData setImageFileName(String imageFileName) {
    this.imageFileName = imageFileName;
    return this;
  }

  public void unsetImageFileName() {
    this.imageFileName = null;
  }

  // Returns true if field imageFileName is set (has been assigned a value) and false otherwise
  public boolean isSetImageFileName() {
    return this.imageFileName != null;
  }

  public Point2d getBottomLeft() {
    return this.bottomLeft;
  }

  public RegionData setBottomLeft(Point2d bottomLeft) {
    this.bottomLeft = bottomLeft;
    return this;
  }

  public void unsetBottomLeft() {
    this.bottomLeft = null;
  }

  // Returns true if field bottomLeft is set (has been assigned a value) and false otherwise
  public boolean isSetBottomLeft() {
    return this.bottomLeft != null;
  }

  public Point2d getTopRight() {
    return this.topRight;
  }

  public RegionData setTopRight(Point2d topRight) {
    this.topRight = topRight;
    return this;
  }

  public void unsetTopRight() {
    this.topRight = null;
  }

  // Returns true if field topRight is set (has been assigned a value) and false otherwise
  public boolean isSetTopRight() {
    return this.topRight != null;
  }

  public PopupData getPopup() {
    return this.popup;
  }

  public RegionData setPopup(PopupData popup) {
    this.popup = popup;
    return this;
  }

  public void unsetPopup() {
    this.popup = null;
  }

  // Returns true if field popup is set (has been assigned a value) and false otherwise
  public boolean isSetPopup() {
    return this.popup != null;
  }

  /**
   * Generic setter used with a RegionField key. A null value routes to the unset method, and a
   * value of the wrong type fails with ClassCastException at the cast. A null field throws
   * NullPointerException from the enum switch.
   */
  public void setFieldValue(RegionField field, Object value) {
    switch (field) {
    case REGION_NAME:
      if (value == null) {
        unsetRegionName();
      } else {
        setRegionName((String)value);
      }
      break;

    case IMAGE_FILE_NAME:
      if (value == null) {
        unsetImageFileName();
      } else {
        setImageFileName((String)value);
      }
      break;

    case BOTTOM_LEFT:
      if (value == null) {
        unsetBottomLeft();
      } else {
        setBottomLeft((Point2d)value);
      }
      break;

    case TOP_RIGHT:
      if (value == null) {
        unsetTopRight();
      } else {
        setTopRight((Point2d)value);
      }
      break;

    case POPUP:
      if (value == null) {
        unsetPopup();
      } else {
        setPopup((PopupData)value);
      }
      break;

    }
  }

  /**
   * Returns the raw field, which is null when the field is unset. The trailing throw runs only for
   * an enum constant that has no case here.
   */
  public Object getFieldValue(RegionField field) {
    switch (field) {
    case REGION_NAME:
      return getRegionName();

    case IMAGE_FILE_NAME:
      return getImageFileName();

    case BOTTOM_LEFT:
      return getBottomLeft();

    case TOP_RIGHT:
      return getTopRight();

    case POPUP:
      return getPopup();

    }
    throw new IllegalStateException();
  }

  // Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise
  public boolean isSet(RegionField field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case REGION_NAME:
      return isSetRegionName();
    case IMAGE_FILE_NAME:
      return isSetImageFileName();
    case BOTTOM_LEFT:
      return isSetBottomLeft();
    case TOP_RIGHT:
      return isSetTopRight();
    case POPUP:
      return isSetPopup();
    }
    throw new IllegalStateException();
  }

  /**
   * Any non-RegionData object, including null, is unequal. Field-by-field comparison is delegated
   * to deepEquals.
   */
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof RegionData)
      return this.deepEquals((RegionData)that);
    return false;
  }

  public boolean deepEquals(RegionData that) {
    if (that == null)
      return false;

    // The pattern below treats two unset fields as equal and one set against one unset as unequal.
    // Only when both are set does it compare the values, so the equals calls never see null.
    boolean this_present_regionName = true && this.isSetRegionName();
    boolean that_present_regionName = true && that.isSetRegionName();
    if (this_present_regionName || that_present_regionName) {
      if (!(this_present_regionName && that_present_regionName))
        return false;
      if (!this.regionName.equals(that.regionName))
        return false;
    }

    boolean this_present_imageFileName = true && this.isSetImageFileName();
    boolean that_present_imageFileName = true && that.isSetImageFileName();
    if (this_present_imageFileName || that_present_imageFileName) {
      if (!(this_present_imageFileName && that_present_imageFileName))
        return false;
      if (!this.imageFileName.equals(that.imageFileName))
        return false;
    }

    boolean this_present_bottomLeft = true && this.isSetBottomLeft();
    boolean that_present_bottomLeft = true && that.isSetBottomLeft();
    if (this_present_bottomLeft || that_present_bottomLeft) {
      if (!(this_present_bottomLeft && that_present_bottomLeft))
        return false;
      // Corner values are compared through Point2d.deepEquals, and the popup further down through
      // PopupData.equalsTo, rather than through Object.equals.
      if (!this.bottomLeft.deepEquals(that.bottomLeft))
        return false;
    }

    boolean this_present_topRight = true && this.isSetTopRight();
    boolean that_present_topRight = true && that.isSetTopRight();
    if (this_present_topRight || that_present_topRight) {
      if (!(this_present_topRight && that_present_topRight))
        return false;
      if (!this.topRight.deepEquals(that.topRight))
        return false;
    }

    boolean this_present_popup = true && this.isSetPopup();
    boolean that_present_popup = true && that.isSetPopup();
    if (this_present_popup || that_present_popup) {
      if (!(this_present_popup && that_present_popup))
        return false;
      if (!this.popup.equalsTo(that.popup))
        return false;
    }

    return true;
  }

  /**
   * Every instance hashes to 0, so any two objects that deepEquals calls equal also share a hash
   * code.
   */
  public int hashCode() {
    return 0;
  }

  /**
   * Fields are compared in id order, and the first difference decides the result. Within a field,
   * Boolean ordering puts unset (false) before set (true). For example, a region with no name
   * sorts before one named "A", whatever its other fields hold.
   */
  public int compareTo(RegionData other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    RegionData typedOther = (RegionData)other;
    int lastComparison = 0;

    // The set-state comparison must come first. Only after it passes is the field known to be set
    // on both sides, so TBaseHelper.compareTo is never handed a null.
    lastComparison = Boolean.valueOf(isSetRegionName()).compareTo(typedOther.isSetRegionName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRegionName()) {
      lastComparison = TBaseHelper.compareTo(this.regionName, typedOther.regionName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetImageFileName()).compareTo(typedOther.isSetImageFileName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetImageFileName()) {
      lastComparison = TBaseHelper.compareTo(this.imageFileName, typedOther.imageFileName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetBottomLeft()).compareTo(typedOther.isSetBottomLeft());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetBottomLeft()) {
      lastComparison = TBaseHelper.compareTo(this.bottomLeft, typedOther.bottomLeft);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetTopRight()).compareTo(typedOther.isSetTopRight());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetTopRight()) {
      lastComparison = TBaseHelper.compareTo(this.topRight, typedOther.topRight);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPopup()).compareTo(typedOther.isSetPopup());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPopup()) {
      lastComparison = TBaseHelper.compareTo(this.popup, typedOther.popup);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public RegionField fieldForId(int fieldId) {
    return RegionField.findByThriftId(fieldId);
  }

  /**
   * Reads fields until the STOP marker, in whatever order the stream sends them. The object is not
   * cleared first, so a field missing from the stream keeps its previous value on a reused
   * instance.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true) {
      field = iprot.readFieldBegin();
      // A STOP field carries no id or value, and it marks the end of this struct's fields.
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 1:
          // A known id arriving with an unexpected wire type is skipped rather than read. This
          // keeps the stream aligned, and the field keeps its old value.
          if (field.type == TType.STRING) {
            this.regionName = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.STRING) {
            this.imageFileName = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if (field.type == TType.STRUCT) {
            // A new Point2d is created and fills itself from the nested struct, consuming the
            // protocol up to that struct's own end.
            this.bottomLeft = new Point2d();
            this.bottomLeft.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4:
          if (field.type == TType.STRUCT) {
            this.topRight = new Point2d();
            this.topRight.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5:
          if (field.type == TType.STRUCT) {
            this.popup = new PopupData();
            this.popup.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Unknown ids are skipped whole, so data written with extra fields can still be read.
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // Runs after the whole struct is consumed. Here it checks nothing because no field is
    // required.
    validate();
  }

  /**
   * Only non-null fields are written, so an unset field is absent from the stream and is left
   * untouched by read() on the other side.
   */
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (this.regionName != null) {
      oprot.writeFieldBegin(REGION_NAME_FIELD_DESC);
      oprot.writeString(this.regionName);
      oprot.writeFieldEnd();
    }
    if (this.imageFileName != null) {
      oprot.writeFieldBegin(IMAGE_FILE_NAME_FIELD_DESC);
      oprot.writeString(this.imageFileName);
      oprot.writeFieldEnd();
    }
    if (this.bottomLeft != null) {
      oprot.writeFieldBegin(BOTTOM_LEFT_FIELD_DESC);
      this.bottomLeft.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.topRight != null) {
      oprot.writeFieldBegin(TOP_RIGHT_FIELD_DESC);
      this.topRight.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.popup != null) {
      // The popup is written under the same non-null test as the other fields, which is what makes
      // the optional field drop out of the stream when unset.
      if (isSetPopup()) {
        oprot.writeFieldBegin(POPUP_FIELD_DESC);
        this.popup.write(oprot);
        oprot.writeFieldEnd();
      }
    }
    // The STOP marker is what ends the reader's loop in read(). Without it the reader would go on
    // consuming the bytes that follow as fields.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * The first four fields are always printed, with "null" shown when unset. The popup entry
   * appears only when the popup is set.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder("RegionData(");
    boolean first = true;

    sb.append("regionName:");
    if (this.regionName == null) {
      sb.append("null");
    } else {
      sb.append(this.regionName);
    }
    // After the first field is printed, "first" is false, so each later field is preceded by ", ".
    // For example, the output starts as "RegionData(regionName:x, imageFileName:null, ...".
    first = false;
    if (!first) sb.append(", ");
    sb.append("imageFileName:");
    if (this.imageFileName == null) {
      sb.append("null");
    } else {
      sb.append(this.imageFileName);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("bottomLeft:");
    if (this.bottomLeft == null) {
      sb.append("null");
    } else {
      sb.append(this.bottomLeft);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("topRight:");
    if (this.topRight == null) {
      sb.append("null");
    } else {
      sb.append(this.topRight);
    }
    first = false;
    if (isSetPopup()) {
      if (!first) sb.append(", ");
      sb.append("popup:");
      if (this.popup == null) {
        sb.append("null");
      } else {
        sb.append(this.popup);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Called at the start of write() and the end of read(). With no required fields it accepts any
   * combination of set and unset fields.
   */
  public void validate() throws TException {
    // No required fields to check.
  }

}
