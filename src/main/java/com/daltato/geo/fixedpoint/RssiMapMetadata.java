/*
 * Carries an RSSI map's metadata as four optional Thrift fields: two Point2d corners, an
 * ObservationStats summary and a list of MAC address strings. Null means unset throughout: isSet
 * tests for null, write omits null fields, compareTo sorts unset before set, and deepCopy leaves
 * null fields null. read creates each nested object and hands it the protocol, so the nested
 * object's own read consumes its struct up to its STOP marker.
 */
package com.daltato.geo.fixedpoint;

import com.daltato.datarun.model.Point2d;
import com.daltato.stats.ObservationStats;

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
 * Thrift struct stored as rssi_maps/&lt;id&gt;/metadata.metabin: the universal bounds of an RSSI
 * map (bottom-left corner boundsX, top-right corner boundsY), the dBm moments over all of its
 * access points, and the MAC addresses (hex, no colons) that have a wifi.&lt;mac&gt; map beside
 * it. Each field is written only when non-null.
 */
public class RssiMapMetadata implements Serializable, Cloneable, TBase<RssiMapMetadata, RssiMapMetadata.Field> {
  private static final TStruct STRUCT_DESC = new TStruct("RssiMapMetadata");
  private static final TField BOUNDS_X_FIELD_DESC = new TField("boundsX", TType.STRUCT, (short)1);
  private static final TField BOUNDS_Y_FIELD_DESC = new TField("boundsY", TType.STRUCT, (short)2);
  private static final TField GLOBAL_STATS_FIELD_DESC = new TField("globalStats", TType.STRUCT, (short)3);
  private static final TField MAC_ADDRESSES_FIELD_DESC = new TField("macAddresses", TType.LIST, (short)4);

  public Point2d boundsX;
  public Point2d boundsY;
  public ObservationStats globalStats;
  public List<String> macAddresses;

  /** The set of fields this struct contains. */
  public enum Field implements TFieldIdEnum {
    BOUNDS_X((short)1, "boundsX"),
    BOUNDS_Y((short)2, "boundsY"),
    GLOBAL_STATS((short)3, "globalStats"),
    MAC_ADDRESSES((short)4, "macAddresses");

    /**
     * Find the Field constant that matches fieldId, or null if its not found.
     */
    public static Field findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1: // BOUNDS_X
          return BOUNDS_X;
        case 2: // BOUNDS_Y
          return BOUNDS_Y;
        case 3: // GLOBAL_STATS
          return GLOBAL_STATS;
        case 4: // MAC_ADDRESSES
          return MAC_ADDRESSES;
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

  public RssiMapMetadata() {
  }

  /**
   * Performs a deep copy of this struct.
   */
  public RssiMapMetadata deepCopy() {
    // Nested structs are copied through their copy constructors and the list into a new ArrayList.
    // Adding or removing addresses on the copy therefore leaves the original's list untouched,
    // while the immutable String elements are shared.
    RssiMapMetadata copy = new RssiMapMetadata();
    if (this.boundsX != null) {
      copy.boundsX = new Point2d(this.boundsX);
    }
    if (this.boundsY != null) {
      copy.boundsY = new Point2d(this.boundsY);
    }
    if (this.globalStats != null) {
      copy.globalStats = new ObservationStats(this.globalStats);
    }
    if (this.macAddresses != null) {
      copy.macAddresses = new ArrayList<String>(this.macAddresses);
    }
    return copy;
  }

  @Override
  public void clear() {
    this.boundsX = null;
    this.boundsY = null;
    this.globalStats = null;
    this.macAddresses = null;
  }

  /** A null value unsets the field. */
  @SuppressWarnings("unchecked")
  public void setFieldValue(Field field, Object value) {
    // A wrong type fails the cast with ClassCastException. The list cast is unchecked, though: a
    // list of non-strings is accepted here and fails only later, when write casts each element to
    // String.
    switch (field) {
    case BOUNDS_X:
      this.boundsX = (Point2d)value;
      break;
    case BOUNDS_Y:
      this.boundsY = (Point2d)value;
      break;
    case GLOBAL_STATS:
      this.globalStats = (ObservationStats)value;
      break;
    case MAC_ADDRESSES:
      this.macAddresses = (List<String>)value;
      break;
    }
  }

  public Object getFieldValue(Field field) {
    switch (field) {
    case BOUNDS_X:
      return boundsX;
    case BOUNDS_Y:
      return boundsY;
    case GLOBAL_STATS:
      return globalStats;
    case MAC_ADDRESSES:
      return macAddresses;
    }
    throw new IllegalStateException();
  }

  public boolean isSet(Field field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    // Set means non-null, so an empty mac list still counts as set and is written as a zero-length
    // list.
    return getFieldValue(field) != null;
  }

  /** For each field in id order, an unset field sorts before a set one. */
  public int compareTo(RssiMapMetadata other) {
    // Walks the fields in declaration order, which matches id order 1 to 4. For example, if this
    // has boundsX null and other has it set, Boolean false against true gives -1 before any later
    // field is looked at.
    for (Field field : Field.values()) {
      int lastComparison = Boolean.valueOf(isSet(field)).compareTo(other.isSet(field));
      if (lastComparison != 0) {
        return lastComparison;
      }
      if (isSet(field)) {
        // Reached only when both sides are set, so neither value is null here. TBaseHelper picks
        // the comparison by runtime type and compares the mac lists by size first, then element by
        // element.
        lastComparison = TBaseHelper.compareTo(getFieldValue(field), other.getFieldValue(field));
        if (lastComparison != 0) {
          return lastComparison;
        }
      }
    }
    return 0;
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
        case 1: // BOUNDS_X
          if (field.type == TType.STRUCT) {
            // A new Point2d replaces any previous one rather than being read into.
            this.boundsX = new Point2d();
            this.boundsX.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // BOUNDS_Y
          if (field.type == TType.STRUCT) {
            this.boundsY = new Point2d();
            this.boundsY.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // GLOBAL_STATS
          if (field.type == TType.STRUCT) {
            this.globalStats = new ObservationStats();
            this.globalStats.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // MAC_ADDRESSES
          if (field.type == TType.LIST) {
            // The declared list size presizes the ArrayList and bounds the loop, so exactly that
            // many strings are read before readListEnd.
            TList _list0 = iprot.readListBegin();
            this.macAddresses = new ArrayList<String>(_list0.size);
            for (int _i1 = 0; _i1 < _list0.size; ++_i1)
            {
              this.macAddresses.add(iprot.readString());
            }
            iprot.readListEnd();
          } else {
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
    // Unset fields are left out entirely, so a reader sees them as absent and keeps its own prior
    // values for them.
    if (this.boundsX != null) {
      oprot.writeFieldBegin(BOUNDS_X_FIELD_DESC);
      this.boundsX.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.boundsY != null) {
      oprot.writeFieldBegin(BOUNDS_Y_FIELD_DESC);
      this.boundsY.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.globalStats != null) {
      oprot.writeFieldBegin(GLOBAL_STATS_FIELD_DESC);
      this.globalStats.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.macAddresses != null) {
      oprot.writeFieldBegin(MAC_ADDRESSES_FIELD_DESC);
      // The list header carries the element type and count ahead of the strings, and read relies
      // on that count to size its loop.
      oprot.writeListBegin(new TList(TType.STRING, this.macAddresses.size()));
      for (String _iter2 : this.macAddresses)
      {
        oprot.writeString(_iter2);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // Null fields print as "null", since string concatenation renders them that way.
    return "RssiMapMetadata(boundsX:" + this.boundsX + ", boundsY:" + this.boundsY
        + ", globalStats:" + this.globalStats + ", macAddresses:" + this.macAddresses + ")";
  }
}
