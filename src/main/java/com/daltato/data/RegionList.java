/*
 * Wraps an optional list of RegionData structs and converts it to and from a Thrift protocol
 * stream. The list counts as set when it is non-null, and read, write, copying, equality and
 * ordering all branch on that. An empty but non-null list is set. Each element goes through
 * RegionData's own read and write, so the wire form nests one struct per entry under a list
 * header. The _Fields enum and the static metaDataMap describe the single field for generic
 * access.
 */
package com.daltato.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public class RegionList implements Serializable, Cloneable, TBase<RegionList, RegionList._Fields> {
    private static final TStruct STRUCT_DESC = new TStruct("RegionList");
    /**
     * Field id 1 with type code 15, the Thrift list type.
     */
    private static final TField REGIONS_FIELD_DESC = new TField("regions", (byte)15, (short)1);
    /**
     * Null means unset; an empty list is set and is written as a zero-length list.
     */
    public List<RegionData> regions;
    public static final Map<_Fields, FieldMetaData> metaDataMap;

    public RegionList() {
    }

    /**
     * Builds a new ArrayList and copies each element through RegionData's copy constructor, so
     * adding to or removing from either list leaves the other unchanged.
     */
    public RegionList(RegionList other) {
        if(other.isSetRegions()) {
            List<RegionData> __this__regions = new ArrayList();
            Iterator i$ = other.regions.iterator();

            while(i$.hasNext()) {
                RegionData other_element = (RegionData)i$.next();
                __this__regions.add(new RegionData(other_element));
            }

            this.regions = __this__regions;
        }

    }

    public RegionList deepCopy() {
        return new RegionList(this);
    }

    public void clear() {
        this.regions = null;
    }

    public List<RegionData> getRegions() {
        return this.regions;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show up here;
     * getRegions likewise hands out the live list.
     */
    public RegionList setRegions(List<RegionData> regions) {
        this.regions = regions;
        return this;
    }

    public void unsetRegions() {
        this.regions = null;
    }

    /** Returns true if field regions is set (has been asigned a value) and false otherwise */
    public boolean isSetRegions() {
        return this.regions != null;
    }

    /**
     * The cast checks only that the value is a List; its element types are not checked here. A
     * null value unsets the field.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch(field) {
        case REGIONS:
            if(value == null) {
                this.unsetRegions();
            } else {
                this.setRegions((List<RegionData>)value);
            }
        default:
        }
    }

    public Object getFieldValue(_Fields field) {
        switch(field) {
        case REGIONS:
            return this.getRegions();
        default:
            throw new IllegalStateException();
        }
    }

    public boolean isSet(_Fields field) {
        if(field == null) {
            throw new IllegalArgumentException();
        } else {
            switch(field) {
            case REGIONS:
                return this.isSetRegions();
            default:
                throw new IllegalStateException();
            }
        }
    }

    public boolean equals(Object that) {
        return that == null?false:(that instanceof RegionList?this.equalsTo((RegionList)that):false);
    }

    /**
     * Both unset gives true and exactly one set gives false. When both are set the result comes
     * from List.equals, which compares element by element in order using RegionData.equals.
     */
    public boolean equalsTo(RegionList that) {
        if(that == null) {
            return false;
        } else {
            boolean this_present_regions = this.isSetRegions();
            boolean that_present_regions = that.isSetRegions();
            return this_present_regions || that_present_regions?this_present_regions && that_present_regions?this.regions.equals(that.regions):false:true;
        }
    }

    public int hashCode() {
        return 0;
    }

    /**
     * An unset list sorts before a set one, since false compares below true. Two set lists are
     * ordered by TBaseHelper's list comparison, and an instance of another class is ordered by
     * class name.
     */
    public int compareTo(RegionList other) {
        int lastComparison;
        if(!this.getClass().equals(other.getClass())) {
            lastComparison = this.getClass().getName().compareTo(other.getClass().getName());
            return lastComparison;
        } else {
            RegionList typedOther = other;
            lastComparison = Boolean.valueOf(this.isSetRegions()).compareTo(Boolean.valueOf(typedOther.isSetRegions()));
            if(lastComparison != 0) {
                return lastComparison;
            } else {
                if(this.isSetRegions()) {
                    lastComparison = TBaseHelper.compareTo(this.regions, typedOther.regions);
                    if(lastComparison != 0) {
                        return lastComparison;
                    }
                }

                lastComparison = 0;
                return lastComparison;
            }
        }
    }

    public RegionList._Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    /**
     * Reads until the stop marker, then validates. Id 1 with list type replaces regions wholesale;
     * a wrong type for id 1 and any unknown id are skipped.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while(true) {
            TField field = iprot.readFieldBegin();
            if(field.type == 0) {
                iprot.readStructEnd();
                this.validate();
                return;
            }

            TList _list0;
            switch(field.id) {
            case 1:
                if(field.type == 15) {
                    _list0 = iprot.readListBegin();
                    // The ArrayList is presized from the element count in the list header, then
                    // filled with that many RegionData structs in stream order.
                    this.regions = new ArrayList(_list0.size);

                    for(int _i1 = 0; _i1 < _list0.size; ++_i1) {
                        RegionData _elem2 = new RegionData();
                        _elem2.read(iprot);
                        this.regions.add(_elem2);
                    }

                    iprot.readListEnd();
                    break;
                }

                TProtocolUtil.skip(iprot, field.type);
                break;
            default:
                TProtocolUtil.skip(iprot, field.type);
            }

            iprot.readFieldEnd();
        }
    }

    /**
     * Writes a list header with element type 12 (struct) and the current size, then each element
     * writes itself. An unset list writes only the stop marker.
     */
    public void write(TProtocol oprot) throws TException {
        this.validate();
        oprot.writeStructBegin(STRUCT_DESC);
        if(this.regions != null) {
            oprot.writeFieldBegin(REGIONS_FIELD_DESC);
            oprot.writeListBegin(new TList((byte)12, this.regions.size()));
            Iterator i$ = this.regions.iterator();

            while(i$.hasNext()) {
                RegionData _iter3 = (RegionData)i$.next();
                _iter3.write(oprot);
            }

            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Relies on the list's own toString, which in turn uses each RegionData's toString.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("RegionList(");
        sb.append("regions:");
        if(this.regions == null) {
            sb.append("null");
        } else {
            sb.append(this.regions);
        }

        sb.append(")");
        return sb.toString();
    }

    public void validate() throws TException {
    }

    static {
        // Records the field as a list of RegionData structs, then exposes the map read-only and
        // registers it with FieldMetaData under this class.
        Map tmpMap = new EnumMap(RegionList._Fields.class);
        tmpMap.put(RegionList._Fields.REGIONS, new FieldMetaData("regions", (byte)3, new ListMetaData((byte)15, new StructMetaData((byte)12, RegionData.class))));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(RegionList.class, metaDataMap);
    }

    public static enum _Fields implements TFieldIdEnum {
        REGIONS((short)1, "regions");

        private static final Map<String, RegionList._Fields> byName = new HashMap();
        private final short thriftId;
        private final String fieldName;

        /**
         * Only id 1 resolves; any other id gives null.
         */
        public static RegionList._Fields findByThriftId(int fieldId) {
            switch(fieldId) {
            case 1:
                return REGIONS;
            default:
                return null;
            }
        }

        private _Fields(short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return this.thriftId;
        }

        public String getFieldName() {
            return this.fieldName;
        }

        static {
            // Fills byName once at class load, keyed by field name.
            Iterator i$ = EnumSet.allOf(RegionList._Fields.class).iterator();

            while(i$.hasNext()) {
                RegionList._Fields field = (RegionList._Fields)i$.next();
                byName.put(field.getFieldName(), field);
            }

        }
    }
}
