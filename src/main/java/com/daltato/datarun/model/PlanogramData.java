/*
 * Holds one record of six values (an ImageMetadata, a HomogeneousOrthonormalMatrix2d transform, a
 * string id, a boolean autoUpdateScale and two LatLon corners) and moves it to and from an Apache
 * Thrift TProtocol. An object field counts as present when it is non-null. The primitive boolean
 * instead keeps its presence in a one-bit BitSet. read walks the incoming fields by numeric id and
 * decodes the ones it knows. write emits the non-null fields and always the boolean, then a stop
 * marker. The Field enum and metaDataMap give the id, name and type of each field to code that
 * works on fields generically.
 */
package com.daltato.datarun.model;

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
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class PlanogramData implements Serializable, Cloneable, TBase<PlanogramData, PlanogramData.Field> {
  /**
   * The short ids 1 to 6 in these descriptors are the keys written on the wire, and read switches
   * on them. They must stay in step with the Field constants and findByThriftId, and the TType
   * codes are what read checks before decoding a value.
   */
  private static final TStruct STRUCT_DESC = new TStruct("PlanogramData");
  private static final TField IMAGE_FIELD_DESC = new TField("image", TType.STRUCT, (short)1);
  private static final TField TRANSFORM_FIELD_DESC = new TField("transform", TType.STRUCT, (short)2);
  private static final TField ID_FIELD_DESC = new TField("id", TType.STRING, (short)3);
  private static final TField AUTO_UPDATE_SCALE_FIELD_DESC = new TField("autoUpdateScale", TType.BOOL, (short)4);
  private static final TField TOP_LEFT_LAT_LON_FIELD_DESC = new TField("topLeftLatLon", TType.STRUCT, (short)5);
  private static final TField BOTTOM_RIGHT_LAT_LON_FIELD_DESC = new TField("bottomRightLatLon", TType.STRUCT, (short)6);

  /**
   * These fields are public, so callers can assign them directly. Assigning autoUpdateScale that
   * way does not touch its bit in setFields, so isSetAutoUpdateScale keeps its earlier answer.
   */
  public ImageMetadata image;
  public HomogeneousOrthonormalMatrix2d transform;
  public String id;
  public boolean autoUpdateScale;
  public LatLon topLeftLatLon;
  public LatLon bottomRightLatLon;

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum Field implements TFieldIdEnum {
    IMAGE((short)1, "image"),
    TRANSFORM((short)2, "transform"),
    ID((short)3, "id"),
    AUTO_UPDATE_SCALE((short)4, "autoUpdateScale"),
    TOP_LEFT_LAT_LON((short)5, "topLeftLatLon"),
    BOTTOM_RIGHT_LAT_LON((short)6, "bottomRightLatLon");

    /**
     * Maps each wire name to its constant. The static block fills it once, when the enum is
     * initialized; the six names are distinct, so no entry overwrites another.
     */
    private static final Map<String, Field> BY_NAME = new HashMap<String, Field>();

    static {
      for (Field field : EnumSet.allOf(Field.class)) {
        BY_NAME.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the Field with the given thrift ID
     * @return the matching Field, or null if its not found.
     */
    public static Field findByThriftId(int fieldId) {
      // An id outside 1 to 6 gives null, so fieldForId also returns null for such ids. read does
      // not use this lookup; it switches on the raw id itself.
      switch(fieldId) {
        case 1: // IMAGE
          return IMAGE;
        case 2: // TRANSFORM
          return TRANSFORM;
        case 3: // ID
          return ID;
        case 4: // AUTO_UPDATE_SCALE
          return AUTO_UPDATE_SCALE;
        case 5: // TOP_LEFT_LAT_LON
          return TOP_LEFT_LAT_LON;
        case 6: // BOTTOM_RIGHT_LAT_LON
          return BOTTOM_RIGHT_LAT_LON;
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
  private static final int __AUTOUPDATESCALE_ISSET_ID = 0;
  /**
   * Bit 0 records whether autoUpdateScale has been assigned. A primitive boolean cannot be null,
   * so its false value alone could not tell "set to false" from "never set".
   */
  private BitSet setFields = new BitSet(1);

  /**
   * An unmodifiable EnumMap giving each of the six fields its name, requirement type (DEFAULT for
   * all) and value type; struct-typed entries also name their Java class.
   */
  public static final Map<Field, FieldMetaData> metaDataMap;
  static {
    Map<Field, FieldMetaData> tmpMap = new EnumMap<Field, FieldMetaData>(Field.class);
    tmpMap.put(Field.IMAGE, new FieldMetaData("image", TFieldRequirementType.DEFAULT,
        new StructMetaData(TType.STRUCT, ImageMetadata.class)));
    tmpMap.put(Field.TRANSFORM, new FieldMetaData("transform", TFieldRequirementType.DEFAULT,
        new StructMetaData(TType.STRUCT, HomogeneousOrthonormalMatrix2d.class)));
    tmpMap.put(Field.ID, new FieldMetaData("id", TFieldRequirementType.DEFAULT,
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(Field.AUTO_UPDATE_SCALE, new FieldMetaData("autoUpdateScale", TFieldRequirementType.DEFAULT,
        new FieldValueMetaData(TType.BOOL)));
    tmpMap.put(Field.TOP_LEFT_LAT_LON, new FieldMetaData("topLeftLatLon", TFieldRequirementType.DEFAULT,
        new StructMetaData(TType.STRUCT, LatLon.class)));
    tmpMap.put(Field.BOTTOM_RIGHT_LAT_LON, new FieldMetaData("bottomRightLatLon", TFieldRequirementType.DEFAULT,
        new StructMetaData(TType.STRUCT, LatLon.class)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the map under this class in a static table, once, during class initialization, so
    // generic Thrift code can look up the field metadata by class.
    FieldMetaData.addStructMetaDataMap(PlanogramData.class, metaDataMap);
  }

  public PlanogramData() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public PlanogramData(PlanogramData other) {
    // Copies the presence bits before the values, so isSetAutoUpdateScale on the copy matches the
    // source. A null argument throws NullPointerException here.
    setFields.clear();
    setFields.or(other.setFields);
    if (other.isSetImage()) {
      // Nested structs are copied through their own copy constructors, so changing the copy's
      // image or corners does not change the source. The id string is shared, which is harmless
      // because strings are immutable.
      this.image = new ImageMetadata(other.image);
    }
    if (other.isSetTransform()) {
      this.transform = new HomogeneousOrthonormalMatrix2d(other.transform);
    }
    if (other.isSetId()) {
      this.id = other.id;
    }
    // Copied whatever the presence bit says; that bit was already taken over by the or above.
    this.autoUpdateScale = other.autoUpdateScale;
    if (other.isSetTopLeftLatLon()) {
      this.topLeftLatLon = new LatLon(other.topLeftLatLon);
    }
    if (other.isSetBottomRightLatLon()) {
      this.bottomRightLatLon = new LatLon(other.bottomRightLatLon);
    }
  }

  @Override
  public PlanogramData deepCopy() {
    return new PlanogramData(this);
  }

  @Override
  public void clear() {
    // Resets both the boolean value and its bit, so afterwards getAutoUpdateScale is false and
    // isSetAutoUpdateScale is false.
    this.image = null;
    this.transform = null;
    this.id = null;
    setAutoUpdateScaleIsSet(false);
    this.autoUpdateScale = false;
    this.topLeftLatLon = null;
    this.bottomRightLatLon = null;
  }

  public ImageMetadata getImage() {
    return this.image;
  }

  /**
   * Stores the caller's reference as is and returns this so setters can be chained; later changes
   * to the passed object show through this record.
   */
  public PlanogramData setImage(ImageMetadata image) {
    this.image = image;
    return this;
  }

  /**
   * For object fields, presence is just non-null, so setImage(null) has the same effect as this
   * call. The same holds for transform, id and both corners.
   */
  public void unsetImage() {
    this.image = null;
  }

  /** Returns true if field image is set (has been assigned a value) and false otherwise */
  public boolean isSetImage() {
    return this.image != null;
  }

  public HomogeneousOrthonormalMatrix2d getTransform() {
    return this.transform;
  }

  public PlanogramData setTransform(HomogeneousOrthonormalMatrix2d transform) {
    this.transform = transform;
    return this;
  }

  public void unsetTransform() {
    this.transform = null;
  }

  /** Returns true if field transform is set (has been assigned a value) and false otherwise */
  public boolean isSetTransform() {
    return this.transform != null;
  }

  public String getId() {
    return this.id;
  }

  public PlanogramData setId(String id) {
    this.id = id;
    return this;
  }

  public void unsetId() {
    this.id = null;
  }

  /** Returns true if field id is set (has been assigned a value) and false otherwise */
  public boolean isSetId() {
    return this.id != null;
  }

  public boolean getAutoUpdateScale() {
    return this.autoUpdateScale;
  }

  /**
   * Sets both the value and its presence bit, unlike a direct assignment to the public field.
   */
  public PlanogramData setAutoUpdateScale(boolean autoUpdateScale) {
    this.autoUpdateScale = autoUpdateScale;
    setAutoUpdateScaleIsSet(true);
    return this;
  }

  /**
   * Clears only the bit; the stored value stays. After setAutoUpdateScale(true) and then this
   * call, getAutoUpdateScale still returns true, and write still emits true.
   */
  public void unsetAutoUpdateScale() {
    setFields.clear(__AUTOUPDATESCALE_ISSET_ID);
  }

  /** Returns true if field autoUpdateScale is set (has been assigned a value) and false otherwise */
  public boolean isSetAutoUpdateScale() {
    return setFields.get(__AUTOUPDATESCALE_ISSET_ID);
  }

  /**
   * Used by clear and read to move the bit without changing the value.
   */
  public void setAutoUpdateScaleIsSet(boolean value) {
    setFields.set(__AUTOUPDATESCALE_ISSET_ID, value);
  }

  public LatLon getTopLeftLatLon() {
    return this.topLeftLatLon;
  }

  public PlanogramData setTopLeftLatLon(LatLon topLeftLatLon) {
    this.topLeftLatLon = topLeftLatLon;
    return this;
  }

  public void unsetTopLeftLatLon() {
    this.topLeftLatLon = null;
  }

  /** Returns true if field topLeftLatLon is set (has been assigned a value) and false otherwise */
  public boolean isSetTopLeftLatLon() {
    return this.topLeftLatLon != null;
  }

  public LatLon getBottomRightLatLon() {
    return this.bottomRightLatLon;
  }

  public PlanogramData setBottomRightLatLon(LatLon bottomRightLatLon) {
    this.bottomRightLatLon = bottomRightLatLon;
    return this;
  }

  public void unsetBottomRightLatLon() {
    this.bottomRightLatLon = null;
  }

  /** Returns true if field bottomRightLatLon is set (has been assigned a value) and false otherwise */
  public boolean isSetBottomRightLatLon() {
    return this.bottomRightLatLon != null;
  }

  @Override
  public void setFieldValue(Field field, Object value) {
    // A null value unsets the field; otherwise the value is cast to the field's type, so a wrong
    // type throws ClassCastException. For AUTO_UPDATE_SCALE the Boolean is unboxed, and this marks
    // the field set. A null field makes the switch throw NullPointerException.
    switch (field) {
    case IMAGE:
      if (value == null) {
        unsetImage();
      } else {
        setImage((ImageMetadata)value);
      }
      break;

    case TRANSFORM:
      if (value == null) {
        unsetTransform();
      } else {
        setTransform((HomogeneousOrthonormalMatrix2d)value);
      }
      break;

    case ID:
      if (value == null) {
        unsetId();
      } else {
        setId((String)value);
      }
      break;

    case AUTO_UPDATE_SCALE:
      if (value == null) {
        unsetAutoUpdateScale();
      } else {
        setAutoUpdateScale((Boolean)value);
      }
      break;

    case TOP_LEFT_LAT_LON:
      if (value == null) {
        unsetTopLeftLatLon();
      } else {
        setTopLeftLatLon((LatLon)value);
      }
      break;

    case BOTTOM_RIGHT_LAT_LON:
      if (value == null) {
        unsetBottomRightLatLon();
      } else {
        setBottomRightLatLon((LatLon)value);
      }
      break;

    }
  }

  @Override
  public Object getFieldValue(Field field) {
    switch (field) {
    case IMAGE:
      return getImage();

    case TRANSFORM:
      return getTransform();

    case ID:
      return getId();

    case AUTO_UPDATE_SCALE:
      // Boxes the primitive and returns it even when the presence bit is clear, so a never-set
      // flag comes back as false.
      return getAutoUpdateScale();

    case TOP_LEFT_LAT_LON:
      return getTopLeftLatLon();

    case BOTTOM_RIGHT_LAT_LON:
      return getBottomRightLatLon();

    }
    // Reached only for a constant with no case above; all six constants have a case.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  @Override
  public boolean isSet(Field field) {
    // Rejects null explicitly rather than letting the switch fail on it.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case IMAGE:
      return isSetImage();
    case TRANSFORM:
      return isSetTransform();
    case ID:
      return isSetId();
    case AUTO_UPDATE_SCALE:
      return isSetAutoUpdateScale();
    case TOP_LEFT_LAT_LON:
      return isSetTopLeftLatLon();
    case BOTTOM_RIGHT_LAT_LON:
      return isSetBottomRightLatLon();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof PlanogramData)
      return this.equalsTo((PlanogramData)that);
    return false;
  }

  /**
   * For each field: both absent counts as equal, exactly one present gives false, and both present
   * compares the values. The first difference found ends the check.
   */
  public boolean equalsTo(PlanogramData that) {
    if (that == null)
      return false;

    boolean this_present_image = true && this.isSetImage();
    boolean that_present_image = true && that.isSetImage();
    if (this_present_image || that_present_image) {
      if (!(this_present_image && that_present_image))
        return false;
      // Present object fields are compared with their own typed matches/equals methods.
      if (!this.image.matches(that.image))
        return false;
    }

    boolean this_present_transform = true && this.isSetTransform();
    boolean that_present_transform = true && that.isSetTransform();
    if (this_present_transform || that_present_transform) {
      if (!(this_present_transform && that_present_transform))
        return false;
      if (!this.transform.equals(that.transform))
        return false;
    }

    boolean this_present_id = true && this.isSetId();
    boolean that_present_id = true && that.isSetId();
    if (this_present_id || that_present_id) {
      if (!(this_present_id && that_present_id))
        return false;
      if (!this.id.equals(that.id))
        return false;
    }

    // Both flags are the constant true, so the two boolean values are compared directly and the
    // presence bits play no part. Two records that differ only in whether autoUpdateScale was
    // marked set are equal here.
    boolean this_present_autoUpdateScale = true;
    boolean that_present_autoUpdateScale = true;
    if (this_present_autoUpdateScale || that_present_autoUpdateScale) {
      if (!(this_present_autoUpdateScale && that_present_autoUpdateScale))
        return false;
      if (this.autoUpdateScale != that.autoUpdateScale)
        return false;
    }

    boolean this_present_topLeftLatLon = true && this.isSetTopLeftLatLon();
    boolean that_present_topLeftLatLon = true && that.isSetTopLeftLatLon();
    if (this_present_topLeftLatLon || that_present_topLeftLatLon) {
      if (!(this_present_topLeftLatLon && that_present_topLeftLatLon))
        return false;
      if (!this.topLeftLatLon.matches(that.topLeftLatLon))
        return false;
    }

    boolean this_present_bottomRightLatLon = true && this.isSetBottomRightLatLon();
    boolean that_present_bottomRightLatLon = true && that.isSetBottomRightLatLon();
    if (this_present_bottomRightLatLon || that_present_bottomRightLatLon) {
      if (!(this_present_bottomRightLatLon && that_present_bottomRightLatLon))
        return false;
      if (!this.bottomRightLatLon.matches(that.bottomRightLatLon))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance hashes to 0, which keeps this consistent with equalsTo whatever fields are
    // set.
    return 0;
  }

  @Override
  public int compareTo(PlanogramData other) {
    // Orders records field by field in id order. For each field, unset sorts before set, because
    // Boolean false compares below true. Values are compared only when both records have the field
    // set, and the first nonzero result is returned. Example: if a has an image and b has none,
    // Boolean.TRUE.compareTo(false) gives 1, so a sorts after b. A null argument throws
    // NullPointerException.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    PlanogramData typedOther = (PlanogramData)other;

    lastComparison = Boolean.valueOf(isSetImage()).compareTo(typedOther.isSetImage());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetImage()) {
      lastComparison = TBaseHelper.compareTo(this.image, typedOther.image);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetTransform()).compareTo(typedOther.isSetTransform());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetTransform()) {
      lastComparison = TBaseHelper.compareTo(this.transform, typedOther.transform);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetId()).compareTo(typedOther.isSetId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetId()) {
      lastComparison = TBaseHelper.compareTo(this.id, typedOther.id);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Here, unlike equalsTo, the presence bit decides whether autoUpdateScale takes part in the
    // ordering.
    lastComparison = Boolean.valueOf(isSetAutoUpdateScale()).compareTo(typedOther.isSetAutoUpdateScale());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAutoUpdateScale()) {
      lastComparison = TBaseHelper.compareTo(this.autoUpdateScale, typedOther.autoUpdateScale);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetTopLeftLatLon()).compareTo(typedOther.isSetTopLeftLatLon());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetTopLeftLatLon()) {
      lastComparison = TBaseHelper.compareTo(this.topLeftLatLon, typedOther.topLeftLatLon);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetBottomRightLatLon()).compareTo(typedOther.isSetBottomRightLatLon());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetBottomRightLatLon()) {
      lastComparison = TBaseHelper.compareTo(this.bottomRightLatLon, typedOther.bottomRightLatLon);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Override
  public Field fieldForId(int fieldId) {
    return Field.findByThriftId(fieldId);
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    // Reads field headers until the STOP marker. It does not clear the record first, so fields
    // missing from the input keep whatever values this instance already held.
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id) {
        case 1: // IMAGE
          if (field.type == TType.STRUCT) {
            // A fresh nested instance is built and filled, so an incoming image replaces the old
            // one rather than being merged into it.
            this.image = new ImageMetadata();
            this.image.read(iprot);
          } else { 
            // A known id with an unexpected wire type is skipped whole, so the stream stays
            // aligned for the next header. The default branch does the same for unknown ids.
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // TRANSFORM
          if (field.type == TType.STRUCT) {
            this.transform = new HomogeneousOrthonormalMatrix2d();
            this.transform.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // ID
          if (field.type == TType.STRING) {
            this.id = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // AUTO_UPDATE_SCALE
          if (field.type == TType.BOOL) {
            this.autoUpdateScale = iprot.readBool();
            // Marks the flag as set, so a value of false that came off the wire still counts as
            // present.
            setAutoUpdateScaleIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // TOP_LEFT_LAT_LON
          if (field.type == TType.STRUCT) {
            this.topLeftLatLon = new LatLon();
            this.topLeftLatLon.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // BOTTOM_RIGHT_LAT_LON
          if (field.type == TType.STRUCT) {
            this.bottomRightLatLon = new LatLon();
            this.bottomRightLatLon.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      // Called for every field, skipped ones included, to match the readFieldBegin above.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // Runs after the whole struct is consumed. validate has no checks here, so it never throws.
    validate();
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    // validate runs before anything is written. Object fields are written only when non-null, but
    // autoUpdateScale is written on every call, whether or not its bit is set. So a fresh record
    // writes autoUpdateScale=false, and reading that back gives isSetAutoUpdateScale true.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (this.image != null) {
      oprot.writeFieldBegin(IMAGE_FIELD_DESC);
      this.image.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.transform != null) {
      oprot.writeFieldBegin(TRANSFORM_FIELD_DESC);
      this.transform.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.id != null) {
      oprot.writeFieldBegin(ID_FIELD_DESC);
      oprot.writeString(this.id);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldBegin(AUTO_UPDATE_SCALE_FIELD_DESC);
    oprot.writeBool(this.autoUpdateScale);
    oprot.writeFieldEnd();
    if (this.topLeftLatLon != null) {
      oprot.writeFieldBegin(TOP_LEFT_LAT_LON_FIELD_DESC);
      this.topLeftLatLon.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.bottomRightLatLon != null) {
      oprot.writeFieldBegin(BOTTOM_RIGHT_LAT_LON_FIELD_DESC);
      this.bottomRightLatLon.write(oprot);
      oprot.writeFieldEnd();
    }
    // The stop marker is what ends the loop in read; without it a reader would go on consuming
    // bytes that belong to whatever follows.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // Lists all six fields in id order, printing null fields as "null" and the boolean whether or
    // not it is marked set. Because first becomes false after each field, every field after image
    // is preceded by ", ".
    StringBuilder sb = new StringBuilder("PlanogramData(");
    boolean first = true;

    sb.append("image:");
    if (this.image == null) {
      sb.append("null");
    } else {
      sb.append(this.image);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("transform:");
    if (this.transform == null) {
      sb.append("null");
    } else {
      sb.append(this.transform);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("id:");
    if (this.id == null) {
      sb.append("null");
    } else {
      sb.append(this.id);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("autoUpdateScale:");
    sb.append(this.autoUpdateScale);
    first = false;
    if (!first) sb.append(", ");
    sb.append("topLeftLatLon:");
    if (this.topLeftLatLon == null) {
      sb.append("null");
    } else {
      sb.append(this.topLeftLatLon);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("bottomRightLatLon:");
    if (this.bottomRightLatLon == null) {
      sb.append("null");
    } else {
      sb.append(this.bottomRightLatLon);
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * No field is required, so this method has nothing to check. Both read and write call it.
   */
  public void validate() throws TException {
    // no required fields to check
  }

}
