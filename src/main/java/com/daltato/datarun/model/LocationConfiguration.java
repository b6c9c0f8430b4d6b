/*
 * Holds one location's settings as an Apache Thrift struct: seven string fields, a list of floor
 * settings and an autoUpdate flag, each exposed through public fields and fluent setters. Presence
 * is tracked per field, by null for the reference fields and by one bit in a BitSet for the
 * primitive flag. The Fields enum maps wire ids and names to constants, and metaDataMap records
 * the declared type of each one. read fills the object from a TProtocol and write emits it back,
 * field by field, keyed by the same ids; both call validate. The copy constructor, equals and
 * compareTo all walk the fields in id order.
 */
package com.daltato.datarun.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Implements TBase so Thrift protocols and helpers can serialize, compare and copy it generically;
 * Cloneable and Serializable are declared, but deepCopy is the copying path shown here.
 */
public class LocationConfiguration implements Serializable, Cloneable, TBase<LocationConfiguration, LocationConfiguration.Fields> {
  /**
   * Struct name passed to writeStructBegin; protocols that carry names use it, binary ones may
   * ignore it.
   */
  private static final TStruct STRUCT_DESC = new TStruct("LocationConfiguration");
  /**
   * Each descriptor pairs the wire name, the Thrift type code and the field id; the id must match
   * the case in read and the constant in Fields, or data written by one side will be skipped by
   * the other.
   */
  private static final TField ID_FIELD_DESC = new TField("id", TType.STRING, (short)1);
  private static final TField WEBVIEW_LOCATION_ID_FIELD_DESC = new TField("webviewLocationId", TType.STRING, (short)2);
  private static final TField DESCRIPTION_FIELD_DESC = new TField("description", TType.STRING, (short)3);
  private static final TField FLOOR_CONFIGURATIONS_FIELD_DESC = new TField("floorConfigurations", TType.LIST, (short)4);
  private static final TField ICON_SET_FIELD_DESC = new TField("iconSet", TType.STRING, (short)5);
  private static final TField AUTO_UPDATE_FIELD_DESC = new TField("autoUpdate", TType.BOOL, (short)6);
  private static final TField FLOOR_TRANSITION_SET_FIELD_DESC = new TField("floorTransitionSet", TType.STRING, (short)7);
  private static final TField LOCATION_GROUP_ID_FIELD_DESC = new TField("locationGroupId", TType.STRING, (short)8);

  /**
   * Reference fields count as unset when null, so assigning null directly has the same effect as
   * calling the matching unset method.
   */
  public String id;
  public String webviewLocationId;
  public String description;
  /**
   * Holds a caller-supplied list by reference after setFloorConfigurations; only the copy
   * constructor builds a separate list.
   */
  public List<FloorConfiguration> floorConfigurations;
  public String iconSet;
  /**
   * A primitive cannot be null, so its presence lives in __isset_bit_vector at bit
   * __AUTOUPDATE_ISSET_ID and must be kept in step when this field is assigned directly.
   */
  public boolean autoUpdate;
  public String floorTransitionSet;
  public String locationGroupId;

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum Fields implements TFieldIdEnum {
    /**
     * Ids here must stay equal to the TField ids above and the cases in findByThriftId and read.
     */
    ID((short)1, "id"),
    WEBVIEW_LOCATION_ID((short)2, "webviewLocationId"),
    DESCRIPTION((short)3, "description"),
    FLOOR_CONFIGURATIONS((short)4, "floorConfigurations"),
    ICON_SET((short)5, "iconSet"),
    AUTO_UPDATE((short)6, "autoUpdate"),
    FLOOR_TRANSITION_SET((short)7, "floorTransitionSet"),
    LOCATION_GROUP_ID((short)8, "locationGroupId");

    /**
     * Filled once in the static block below from every constant, keyed by getFieldName, e.g.
     * "iconSet" maps to ICON_SET.
     */
    private static final Map<String, Fields> BY_NAME = new HashMap<String, Fields>();

    static {
      // EnumSet.allOf visits constants in declaration order; names are unique, so no entry
      // overwrites another.
      for (Fields field : EnumSet.allOf(Fields.class)) {
        BY_NAME.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the Fields constant that matches fieldId, or null if it's not found.
     */
    public static Fields findByThriftId(int fieldId) {
      // Switches on the numeric wire id: findByThriftId(4) returns FLOOR_CONFIGURATIONS, while 0,
      // 9 or any other unknown id falls to default and returns null, which callers must handle.
      switch(fieldId) {
        case 1: // ID
          return ID;
        case 2: // WEBVIEW_LOCATION_ID
          return WEBVIEW_LOCATION_ID;
        case 3: // DESCRIPTION
          return DESCRIPTION;
        case 4: // FLOOR_CONFIGURATIONS
          return FLOOR_CONFIGURATIONS;
        case 5: // ICON_SET
          return ICON_SET;
        case 6: // AUTO_UPDATE
          return AUTO_UPDATE;
        case 7: // FLOOR_TRANSITION_SET
          return FLOOR_TRANSITION_SET;
        case 8: // LOCATION_GROUP_ID
          return LOCATION_GROUP_ID;
        default:
          return null;
      }
    }

    /**
     * Short because Thrift field ids are 16-bit on the wire.
     */
    private final short thriftId;
    private final String fieldName;

    Fields(short thriftId, String fieldName) {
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

  // isset id assignments
  private static final int __AUTOUPDATE_ISSET_ID = 0;
  /**
   * Sized for one bit, since autoUpdate is the only primitive field; bit 0 set means autoUpdate
   * was assigned.
   */
  private BitSet __isset_bit_vector = new BitSet(1);

  /**
   * Read-only view keyed by Fields; EnumMap keeps entries in enum order, so iteration follows
   * field ids 1 to 8.
   */
  public static final Map<Fields, FieldMetaData> metaDataMap;
  static {
    // Built in a mutable EnumMap first, then wrapped, so the public map cannot be changed after
    // class initialization.
    Map<Fields, FieldMetaData> tmpMap = new EnumMap<Fields, FieldMetaData>(Fields.class);
    tmpMap.put(Fields.ID, new FieldMetaData("id", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(Fields.WEBVIEW_LOCATION_ID, new FieldMetaData("webviewLocationId", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(Fields.DESCRIPTION, new FieldMetaData("description", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.STRING)));
    // Declares a list whose elements are FloorConfiguration structs, matching the TType.LIST
    // descriptor and the element type written in write.
    tmpMap.put(Fields.FLOOR_CONFIGURATIONS, new FieldMetaData("floorConfigurations", TFieldRequirementType.DEFAULT, 
        new ListMetaData(TType.LIST, 
            new StructMetaData(TType.STRUCT, FloorConfiguration.class))));
    tmpMap.put(Fields.ICON_SET, new FieldMetaData("iconSet", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(Fields.AUTO_UPDATE, new FieldMetaData("autoUpdate", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.BOOL)));
    tmpMap.put(Fields.FLOOR_TRANSITION_SET, new FieldMetaData("floorTransitionSet", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(Fields.LOCATION_GROUP_ID, new FieldMetaData("locationGroupId", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.STRING)));
    // Any put or remove on metaDataMap throws UnsupportedOperationException.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the map under this class so Thrift code that looks up metadata by struct class can
    // find these field types.
    FieldMetaData.addStructMetaDataMap(LocationConfiguration.class, metaDataMap);
  }

  /**
   * All reference fields start null (unset) and autoUpdate starts false with its bit clear.
   */
  public LocationConfiguration() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public LocationConfiguration(LocationConfiguration other) {
    // Copies the presence bits first, so the copy reports autoUpdate as set exactly when other
    // does.
    __isset_bit_vector.clear();
    // OR into a cleared set makes this BitSet equal to other's without sharing the BitSet object.
    __isset_bit_vector.or(other.__isset_bit_vector);
    if (other.isSetId()) {
      this.id = other.id;
    }
    if (other.isSetWebviewLocationId()) {
      this.webviewLocationId = other.webviewLocationId;
    }
    if (other.isSetDescription()) {
      this.description = other.description;
    }
    // Builds a new ArrayList and passes each element through the FloorConfiguration copy
    // constructor, so adding to or removing from either list later does not affect the other.
    if (other.isSetFloorConfigurations()) {
      List<FloorConfiguration> __this__floorConfigurations = new ArrayList<FloorConfiguration>();
      for (FloorConfiguration other_element : other.floorConfigurations) {
        __this__floorConfigurations.add(new FloorConfiguration(other_element));
      }
      this.floorConfigurations = __this__floorConfigurations;
    }
    if (other.isSetIconSet()) {
      this.iconSet = other.iconSet;
    }
    // Copied without a presence check because a primitive always has a value; the bit already came
    // across with the BitSet.
    this.autoUpdate = other.autoUpdate;
    if (other.isSetFloorTransitionSet()) {
      this.floorTransitionSet = other.floorTransitionSet;
    }
    if (other.isSetLocationGroupId()) {
      this.locationGroupId = other.locationGroupId;
    }
  }

  /**
   * Same as new LocationConfiguration(this), covering both the list copy and the presence bit.
   */
  public LocationConfiguration deepCopy() {
    return new LocationConfiguration(this);
  }

  @Override
  public void clear() {
    // Nulling a reference field also marks it unset, since the isSet methods test for null.
    this.id = null;
    this.webviewLocationId = null;
    this.description = null;
    this.floorConfigurations = null;
    this.iconSet = null;
    // Clears the presence bit as well as the value, so after clear isSetAutoUpdate returns false
    // and compareTo treats the flag as absent.
    setAutoUpdateIsSet(false);
    this.autoUpdate = false;
    this.floorTransitionSet = null;
    this.locationGroupId = null;
  }

  public String getId() {
    return this.id;
  }

  /**
   * Returns this so setters can be chained, e.g. new
   * LocationConfiguration().setId(a).setIconSet(b); passing null makes the field unset.
   */
  public LocationConfiguration setId(String id) {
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

  public String getWebviewLocationId() {
    return this.webviewLocationId;
  }

  public LocationConfiguration setWebviewLocationId(String webviewLocationId) {
    this.webviewLocationId = webviewLocationId;
    return this;
  }

  public void unsetWebviewLocationId() {
    this.webviewLocationId = null;
  }

  /** Returns true if field webviewLocationId is set (has been assigned a value) and false otherwise */
  public boolean isSetWebviewLocationId() {
    return this.webviewLocationId != null;
  }

  public String getDescription() {
    return this.description;
  }

  public LocationConfiguration setDescription(String description) {
    this.description = description;
    return this;
  }

  public void unsetDescription() {
    this.description = null;
  }

  /** Returns true if field description is set (has been assigned a value) and false otherwise */
  public boolean isSetDescription() {
    return this.description != null;
  }

  /**
   * Returns 0 for an unset (null) list as well as for an empty one, so callers cannot tell the two
   * apart from the size.
   */
  public int getFloorConfigurationsSize() {
    return (this.floorConfigurations == null) ? 0 : this.floorConfigurations.size();
  }

  /**
   * Returns the stored list itself, so changes made through it change this object; it is null when
   * the field is unset.
   */
  public List<FloorConfiguration> getFloorConfigurations() {
    return this.floorConfigurations;
  }

  public LocationConfiguration setFloorConfigurations(List<FloorConfiguration> floorConfigurations) {
    this.floorConfigurations = floorConfigurations;
    return this;
  }

  public void unsetFloorConfigurations() {
    this.floorConfigurations = null;
  }

  /** Returns true if field floorConfigurations is set (has been assigned a value) and false otherwise */
  public boolean isSetFloorConfigurations() {
    return this.floorConfigurations != null;
  }

  public String getIconSet() {
    return this.iconSet;
  }

  public LocationConfiguration setIconSet(String iconSet) {
    this.iconSet = iconSet;
    return this;
  }

  public void unsetIconSet() {
    this.iconSet = null;
  }

  /** Returns true if field iconSet is set (has been assigned a value) and false otherwise */
  public boolean isSetIconSet() {
    return this.iconSet != null;
  }

  public boolean isAutoUpdate() {
    return this.autoUpdate;
  }

  /**
   * Sets the value and the presence bit together; assigning the public field directly leaves the
   * bit as it was.
   */
  public LocationConfiguration setAutoUpdate(boolean autoUpdate) {
    this.autoUpdate = autoUpdate;
    setAutoUpdateIsSet(true);
    return this;
  }

  /**
   * Clears only the presence bit; the autoUpdate value is kept, and write and equals still use it.
   */
  public void unsetAutoUpdate() {
    __isset_bit_vector.clear(__AUTOUPDATE_ISSET_ID);
  }

  /** Returns true if field autoUpdate is set (has been assigned a value) and false otherwise */
  public boolean isSetAutoUpdate() {
    // Reads bit 0 of the BitSet; true only after setAutoUpdate, a read of a BOOL field 6, a copy
    // from a set source, or setAutoUpdateIsSet(true).
    return __isset_bit_vector.get(__AUTOUPDATE_ISSET_ID);
  }

  /**
   * Lets callers mark the flag present or absent without changing its value, as clear does before
   * resetting it.
   */
  public void setAutoUpdateIsSet(boolean value) {
    __isset_bit_vector.set(__AUTOUPDATE_ISSET_ID, value);
  }

  public String getFloorTransitionSet() {
    return this.floorTransitionSet;
  }

  public LocationConfiguration setFloorTransitionSet(String floorTransitionSet) {
    this.floorTransitionSet = floorTransitionSet;
    return this;
  }

  public void unsetFloorTransitionSet() {
    this.floorTransitionSet = null;
  }

  /** Returns true if field floorTransitionSet is set (has been assigned a value) and false otherwise */
  public boolean isSetFloorTransitionSet() {
    return this.floorTransitionSet != null;
  }

  public String getLocationGroupId() {
    return this.locationGroupId;
  }

  public LocationConfiguration setLocationGroupId(String locationGroupId) {
    this.locationGroupId = locationGroupId;
    return this;
  }

  public void unsetLocationGroupId() {
    this.locationGroupId = null;
  }

  /** Returns true if field locationGroupId is set (has been assigned a value) and false otherwise */
  public boolean isSetLocationGroupId() {
    return this.locationGroupId != null;
  }

  /**
   * Generic setter by field constant: a null value unsets the field, anything else is cast to the
   * field's type, so a value of the wrong type throws ClassCastException.
   */
  public void setFieldValue(Fields field, Object value) {
    switch (field) {
    case ID:
      if (value == null) {
        unsetId();
      } else {
        setId((String)value);
      }
      break;

    case WEBVIEW_LOCATION_ID:
      if (value == null) {
        unsetWebviewLocationId();
      } else {
        setWebviewLocationId((String)value);
      }
      break;

    case DESCRIPTION:
      if (value == null) {
        unsetDescription();
      } else {
        setDescription((String)value);
      }
      break;

    case FLOOR_CONFIGURATIONS:
      if (value == null) {
        unsetFloorConfigurations();
      } else {
        // Unchecked cast: only the List itself is checked at run time, so a list holding other
        // element types is accepted here and fails later when elements are used.
        setFloorConfigurations((List<FloorConfiguration>)value);
      }
      break;

    case ICON_SET:
      if (value == null) {
        unsetIconSet();
      } else {
        setIconSet((String)value);
      }
      break;

    case AUTO_UPDATE:
      if (value == null) {
        unsetAutoUpdate();
      } else {
        // Unboxes the Boolean and goes through setAutoUpdate, so the presence bit is set too.
        setAutoUpdate((Boolean)value);
      }
      break;

    case FLOOR_TRANSITION_SET:
      if (value == null) {
        unsetFloorTransitionSet();
      } else {
        setFloorTransitionSet((String)value);
      }
      break;

    case LOCATION_GROUP_ID:
      if (value == null) {
        unsetLocationGroupId();
      } else {
        setLocationGroupId((String)value);
      }
      break;

    }
  }

  /**
   * Returns the current value even for unset fields, so reference fields give null and AUTO_UPDATE
   * gives a Boolean whether or not its bit is set.
   */
  public Object getFieldValue(Fields field) {
    switch (field) {
    case ID:
      return getId();

    case WEBVIEW_LOCATION_ID:
      return getWebviewLocationId();

    case DESCRIPTION:
      return getDescription();

    case FLOOR_CONFIGURATIONS:
      return getFloorConfigurations();

    case ICON_SET:
      return getIconSet();

    case AUTO_UPDATE:
      // Boxes the primitive because the method returns Object; Boolean.valueOf reuses the two
      // cached instances.
      return Boolean.valueOf(isAutoUpdate());

    case FLOOR_TRANSITION_SET:
      return getFloorTransitionSet();

    case LOCATION_GROUP_ID:
      return getLocationGroupId();

    }
    // Reached only if field matches no case; a null field throws NullPointerException at the
    // switch before getting here.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(Fields field) {
    // Checked explicitly so a null argument raises IllegalArgumentException rather than a
    // NullPointerException from the switch.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case ID:
      return isSetId();
    case WEBVIEW_LOCATION_ID:
      return isSetWebviewLocationId();
    case DESCRIPTION:
      return isSetDescription();
    case FLOOR_CONFIGURATIONS:
      return isSetFloorConfigurations();
    case ICON_SET:
      return isSetIconSet();
    case AUTO_UPDATE:
      return isSetAutoUpdate();
    case FLOOR_TRANSITION_SET:
      return isSetFloorTransitionSet();
    case LOCATION_GROUP_ID:
      return isSetLocationGroupId();
    }
    // Unreachable for the eight current constants; a constant added to Fields without a case here
    // would reach it.
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    // Typed overload below does the field-by-field work; any non-LocationConfiguration argument is
    // unequal.
    if (that == null)
      return false;
    if (that instanceof LocationConfiguration)
      return this.equals((LocationConfiguration)that);
    return false;
  }

  /**
   * Compares fields in id order and returns false at the first difference; two unset fields count
   * as equal, and a set field never equals an unset one.
   */
  public boolean equals(LocationConfiguration that) {
    if (that == null)
      return false;

    // The leading true makes no difference to the result; presence comes from isSetId.
    boolean this_present_id = true && this.isSetId();
    boolean that_present_id = true && that.isSetId();
    // Example: this.id "a", that.id null gives true here, the inner test fails, and the method
    // returns false without comparing values.
    if (this_present_id || that_present_id) {
      if (!(this_present_id && that_present_id))
        return false;
      if (!this.id.equals(that.id))
        return false;
    }

    boolean this_present_webviewLocationId = true && this.isSetWebviewLocationId();
    boolean that_present_webviewLocationId = true && that.isSetWebviewLocationId();
    if (this_present_webviewLocationId || that_present_webviewLocationId) {
      if (!(this_present_webviewLocationId && that_present_webviewLocationId))
        return false;
      if (!this.webviewLocationId.equals(that.webviewLocationId))
        return false;
    }

    boolean this_present_description = true && this.isSetDescription();
    boolean that_present_description = true && that.isSetDescription();
    if (this_present_description || that_present_description) {
      if (!(this_present_description && that_present_description))
        return false;
      if (!this.description.equals(that.description))
        return false;
    }

    boolean this_present_floorConfigurations = true && this.isSetFloorConfigurations();
    boolean that_present_floorConfigurations = true && that.isSetFloorConfigurations();
    if (this_present_floorConfigurations || that_present_floorConfigurations) {
      if (!(this_present_floorConfigurations && that_present_floorConfigurations))
        return false;
      // Uses List.equals, so both lists must have the same size and pairwise equal elements in the
      // same order, under FloorConfiguration's own equals.
      if (!this.floorConfigurations.equals(that.floorConfigurations))
        return false;
    }

    boolean this_present_iconSet = true && this.isSetIconSet();
    boolean that_present_iconSet = true && that.isSetIconSet();
    if (this_present_iconSet || that_present_iconSet) {
      if (!(this_present_iconSet && that_present_iconSet))
        return false;
      if (!this.iconSet.equals(that.iconSet))
        return false;
    }

    // Both flags are fixed to true, so autoUpdate values are always compared and the presence bits
    // play no part in equality.
    boolean this_present_autoUpdate = true;
    boolean that_present_autoUpdate = true;
    if (this_present_autoUpdate || that_present_autoUpdate) {
      if (!(this_present_autoUpdate && that_present_autoUpdate))
        return false;
      if (this.autoUpdate != that.autoUpdate)
        return false;
    }

    boolean this_present_floorTransitionSet = true && this.isSetFloorTransitionSet();
    boolean that_present_floorTransitionSet = true && that.isSetFloorTransitionSet();
    if (this_present_floorTransitionSet || that_present_floorTransitionSet) {
      if (!(this_present_floorTransitionSet && that_present_floorTransitionSet))
        return false;
      if (!this.floorTransitionSet.equals(that.floorTransitionSet))
        return false;
    }

    boolean this_present_locationGroupId = true && this.isSetLocationGroupId();
    boolean that_present_locationGroupId = true && that.isSetLocationGroupId();
    if (this_present_locationGroupId || that_present_locationGroupId) {
      if (!(this_present_locationGroupId && that_present_locationGroupId))
        return false;
      if (!this.locationGroupId.equals(that.locationGroupId))
        return false;
    }

    return true;
  }

  /**
   * Every instance returns the same hash, which keeps equal objects at equal hashes but puts all
   * of them in one bucket of a HashMap or HashSet.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Orders by field id: for each field presence is compared first, with unset sorting before set,
   * then the values if both are set; the first non-zero result wins.
   */
  public int compareTo(LocationConfiguration other) {
    // Different runtime classes, such as a subclass, are ordered by class name instead of by field
    // values.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    LocationConfiguration typedOther = (LocationConfiguration)other;

    // Boolean ordering puts false before true, e.g. this id set and other id unset gives
    // true.compareTo(false) = 1, so this sorts after other.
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
    lastComparison = Boolean.valueOf(isSetWebviewLocationId()).compareTo(typedOther.isSetWebviewLocationId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetWebviewLocationId()) {
      lastComparison = TBaseHelper.compareTo(this.webviewLocationId, typedOther.webviewLocationId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDescription()).compareTo(typedOther.isSetDescription());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDescription()) {
      lastComparison = TBaseHelper.compareTo(this.description, typedOther.description);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetFloorConfigurations()).compareTo(typedOther.isSetFloorConfigurations());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetFloorConfigurations()) {
      lastComparison = TBaseHelper.compareTo(this.floorConfigurations, typedOther.floorConfigurations);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetIconSet()).compareTo(typedOther.isSetIconSet());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetIconSet()) {
      lastComparison = TBaseHelper.compareTo(this.iconSet, typedOther.iconSet);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetAutoUpdate()).compareTo(typedOther.isSetAutoUpdate());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAutoUpdate()) {
      // Unlike equals, the flag value is compared only when both sides have the bit set; two
      // objects whose bits are both clear compare equal on this field whatever their values.
      lastComparison = TBaseHelper.compareTo(this.autoUpdate, typedOther.autoUpdate);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetFloorTransitionSet()).compareTo(typedOther.isSetFloorTransitionSet());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetFloorTransitionSet()) {
      lastComparison = TBaseHelper.compareTo(this.floorTransitionSet, typedOther.floorTransitionSet);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLocationGroupId()).compareTo(typedOther.isSetLocationGroupId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLocationGroupId()) {
      lastComparison = TBaseHelper.compareTo(this.locationGroupId, typedOther.locationGroupId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Delegates to Fields.findByThriftId, so unknown ids give null.
   */
  public Fields fieldForId(int fieldId) {
    return Fields.findByThriftId(fieldId);
  }

  /**
   * Fills this object from iprot in place: fields missing from the input keep whatever values the
   * object already held, so clear it first to read into a reused instance.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    // Field order on the wire does not matter; each field is dispatched by id as it arrives.
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // A STOP field marks the end of the struct and ends the loop.
      if (field.type == TType.STOP) { 
        break;
      }
      // Dispatches on the wire id; each case reads a field only if its type code matches the
      // declared one.
      switch (field.id) {
        case 1: // ID
          if (field.type == TType.STRING) {
            this.id = iprot.readString();
          } else { 
            // A known id arriving with an unexpected type is skipped rather than failing, leaving
            // the field as it was.
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // WEBVIEW_LOCATION_ID
          if (field.type == TType.STRING) {
            this.webviewLocationId = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // DESCRIPTION
          if (field.type == TType.STRING) {
            this.description = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // FLOOR_CONFIGURATIONS
          if (field.type == TType.LIST) {
            {
              TList _list0 = iprot.readListBegin();
              // Presizes to the count from the list header, e.g. a header of 3 reserves three
              // slots and the loop reads exactly three FloorConfiguration structs.
              this.floorConfigurations = new ArrayList<FloorConfiguration>(_list0.size);
              for (int _i1 = 0; _i1 < _list0.size; ++_i1)
              {
                FloorConfiguration _elem2;
                _elem2 = new FloorConfiguration();
                _elem2.read(iprot);
                this.floorConfigurations.add(_elem2);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // ICON_SET
          if (field.type == TType.STRING) {
            this.iconSet = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // AUTO_UPDATE
          if (field.type == TType.BOOL) {
            this.autoUpdate = iprot.readBool();
            // Marks the flag present only when it is actually read, so input without field 6
            // leaves the bit unchanged.
            setAutoUpdateIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // FLOOR_TRANSITION_SET
          if (field.type == TType.STRING) {
            this.floorTransitionSet = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8: // LOCATION_GROUP_ID
          if (field.type == TType.STRING) {
            this.locationGroupId = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Unknown ids are skipped whole, whatever their type, so input carrying fields this
          // class does not declare still reads.
          TProtocolUtil.skip(iprot, field.type);
      }
      // Called after every field, including skipped ones, to keep the protocol's field framing
      // balanced.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // Runs after the whole struct is consumed; with no required fields it currently accepts
    // anything.
    validate();
  }

  /**
   * Validates first, then writes fields in id order 1 to 8 and ends with a STOP marker that read
   * uses to finish.
   */
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // Null reference fields are left out of the output entirely, so a reader sees them as absent.
    if (this.id != null) {
      oprot.writeFieldBegin(ID_FIELD_DESC);
      oprot.writeString(this.id);
      oprot.writeFieldEnd();
    }
    if (this.webviewLocationId != null) {
      oprot.writeFieldBegin(WEBVIEW_LOCATION_ID_FIELD_DESC);
      oprot.writeString(this.webviewLocationId);
      oprot.writeFieldEnd();
    }
    if (this.description != null) {
      oprot.writeFieldBegin(DESCRIPTION_FIELD_DESC);
      oprot.writeString(this.description);
      oprot.writeFieldEnd();
    }
    if (this.floorConfigurations != null) {
      oprot.writeFieldBegin(FLOOR_CONFIGURATIONS_FIELD_DESC);
      {
        // The list header records element type STRUCT and the current size, and each element then
        // writes itself in order.
        oprot.writeListBegin(new TList(TType.STRUCT, this.floorConfigurations.size()));
        for (FloorConfiguration _iter3 : this.floorConfigurations)
        {
          _iter3.write(oprot);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    if (this.iconSet != null) {
      oprot.writeFieldBegin(ICON_SET_FIELD_DESC);
      oprot.writeString(this.iconSet);
      oprot.writeFieldEnd();
    }
    // autoUpdate is written on every call, with no presence check, so a reader always receives
    // field 6 and marks it set.
    oprot.writeFieldBegin(AUTO_UPDATE_FIELD_DESC);
    oprot.writeBool(this.autoUpdate);
    oprot.writeFieldEnd();
    if (this.floorTransitionSet != null) {
      oprot.writeFieldBegin(FLOOR_TRANSITION_SET_FIELD_DESC);
      oprot.writeString(this.floorTransitionSet);
      oprot.writeFieldEnd();
    }
    if (this.locationGroupId != null) {
      oprot.writeFieldBegin(LOCATION_GROUP_ID_FIELD_DESC);
      oprot.writeString(this.locationGroupId);
      oprot.writeFieldEnd();
    }
    // Without the STOP field a reader would keep reading into whatever follows on the stream.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // Builds a readable dump, e.g. LocationConfiguration(id:a, webviewLocationId:null, ...,
    // autoUpdate:false, ...), printing null for unset fields.
    StringBuilder sb = new StringBuilder("LocationConfiguration(");
    boolean first = true;

    sb.append("id:");
    if (this.id == null) {
      sb.append("null");
    } else {
      sb.append(this.id);
    }
    // After the first field, first stays false, so a ", " separator is written before each later
    // field.
    first = false;
    if (!first) sb.append(", ");
    sb.append("webviewLocationId:");
    if (this.webviewLocationId == null) {
      sb.append("null");
    } else {
      sb.append(this.webviewLocationId);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("description:");
    if (this.description == null) {
      sb.append("null");
    } else {
      sb.append(this.description);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("floorConfigurations:");
    if (this.floorConfigurations == null) {
      sb.append("null");
    } else {
      sb.append(this.floorConfigurations);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("iconSet:");
    if (this.iconSet == null) {
      sb.append("null");
    } else {
      sb.append(this.iconSet);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("autoUpdate:");
    // Prints the stored value even when the presence bit is clear.
    sb.append(this.autoUpdate);
    first = false;
    if (!first) sb.append(", ");
    sb.append("floorTransitionSet:");
    if (this.floorTransitionSet == null) {
      sb.append("null");
    } else {
      sb.append(this.floorTransitionSet);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("locationGroupId:");
    if (this.locationGroupId == null) {
      sb.append("null");
    } else {
      sb.append(this.locationGroupId);
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Called by both read and write; it has no checks because every field is declared with default
   * requirement, so it never throws here.
   */
  public void validate() throws TException {
    // no required fields to check
  }

}
