/*
 * Holds four optional popup strings (title, text, icon image name and background image name) and
 * converts them to and from a Thrift protocol stream as one struct. A field counts as set exactly
 * when it is non-null, and that one rule drives copying, equality, ordering and serialization
 * alike. write emits only non-null fields, and read fills fields by numeric id until the stop
 * marker. The _Fields enum and the static metaDataMap tie each field to its wire id and name,
 * which lets generic callers reach fields through setFieldValue, getFieldValue and isSet.
 * Instances are mutable, and the setters return this so calls can be chained.
 */
package com.daltato.data;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public class PopupData implements Serializable, Cloneable, TBase<PopupData, PopupData._Fields> {
    private static final TStruct STRUCT_DESC = new TStruct("PopupData");
    /**
     * Each descriptor pairs a field name with Thrift type code 11 (string) and the field's wire
     * id; write uses these for field headers, while read matches on the raw id and type numbers
     * directly.
     */
    private static final TField TITLE_FIELD_DESC = new TField("title", (byte)11, (short)1);
    private static final TField TEXT_FIELD_DESC = new TField("text", (byte)11, (short)2);
    private static final TField ICON_IMAGE_NAME_FIELD_DESC = new TField("iconImageName", (byte)11, (short)3);
    private static final TField BACKGROUND_IMAGE_NAME_FIELD_DESC = new TField("backgroundImageName", (byte)11, (short)4);
    /**
     * A null value in any of these four fields means the field is unset; there are no separate
     * isset flags to keep in step.
     */
    public String title;
    public String text;
    public String iconImageName;
    public String backgroundImageName;
    /**
     * Built once in the static block below and read-only afterwards.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;

    public PopupData() {
    }

    /**
     * Copies only set fields; unset ones stay null, which gives the same result. Strings are
     * immutable, so sharing the references still yields an independent copy.
     */
    public PopupData(PopupData other) {
        if(other.isSetTitle()) {
            this.title = other.title;
        }

        if(other.isSetText()) {
            this.text = other.text;
        }

        if(other.isSetIconImageName()) {
            this.iconImageName = other.iconImageName;
        }

        if(other.isSetBackgroundImageName()) {
            this.backgroundImageName = other.backgroundImageName;
        }

    }

    /**
     * Delegates to the copy constructor, so the result equals this object, but later setter calls
     * on one do not change the other.
     */
    public PopupData deepCopy() {
        return new PopupData(this);
    }

    /**
     * Returns the object to its freshly constructed state, with every field unset.
     */
    public void clear() {
        this.title = null;
        this.text = null;
        this.iconImageName = null;
        this.backgroundImageName = null;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Passing null here has the same effect as unsetTitle, because set-ness is just a null check.
     */
    public PopupData setTitle(String title) {
        this.title = title;
        return this;
    }

    public void unsetTitle() {
        this.title = null;
    }

    /** Returns true if field title is set (has been asigned a value) and false otherwise */
    public boolean isSetTitle() {
        return this.title != null;
    }

    public String getText() {
        return this.text;
    }

    public PopupData setText(String text) {
        this.text = text;
        return this;
    }

    public void unsetText() {
        this.text = null;
    }

    /** Returns true if field text is set (has been asigned a value) and false otherwise */
    public boolean isSetText() {
        return this.text != null;
    }

    public String getIconImageName() {
        return this.iconImageName;
    }

    public PopupData setIconImageName(String iconImageName) {
        this.iconImageName = iconImageName;
        return this;
    }

    public void unsetIconImageName() {
        this.iconImageName = null;
    }

    /** Returns true if field iconImageName is set (has been asigned a value) and false otherwise */
    public boolean isSetIconImageName() {
        return this.iconImageName != null;
    }

    public String getBackgroundImageName() {
        return this.backgroundImageName;
    }

    public PopupData setBackgroundImageName(String backgroundImageName) {
        this.backgroundImageName = backgroundImageName;
        return this;
    }

    public void unsetBackgroundImageName() {
        this.backgroundImageName = null;
    }

    /** Returns true if field backgroundImageName is set (has been asigned a value) and false otherwise */
    public boolean isSetBackgroundImageName() {
        return this.backgroundImageName != null;
    }

    /**
     * A null value unsets the field; any other value is cast to String, so a non-String value
     * throws ClassCastException. A null field throws NullPointerException from the switch.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch(field) {
        case TITLE:
            if(value == null) {
                this.unsetTitle();
            } else {
                this.setTitle((String)value);
            }
            break;
        case TEXT:
            if(value == null) {
                this.unsetText();
            } else {
                this.setText((String)value);
            }
            break;
        case ICON_IMAGE_NAME:
            if(value == null) {
                this.unsetIconImageName();
            } else {
                this.setIconImageName((String)value);
            }
            break;
        case BACKGROUND_IMAGE_NAME:
            if(value == null) {
                this.unsetBackgroundImageName();
            } else {
                this.setBackgroundImageName((String)value);
            }
        default:
        }
    }

    /**
     * An unset field comes back as null, matching isSet returning false for it. A null field
     * throws NullPointerException from the switch.
     */
    public Object getFieldValue(_Fields field) {
        switch(field) {
        case TITLE:
            return this.getTitle();
        case TEXT:
            return this.getText();
        case ICON_IMAGE_NAME:
            return this.getIconImageName();
        case BACKGROUND_IMAGE_NAME:
            return this.getBackgroundImageName();
        default:
            throw new IllegalStateException();
        }
    }

    /**
     * Unlike getFieldValue, a null field is rejected with IllegalArgumentException before the
     * switch is reached.
     */
    public boolean isSet(_Fields field) {
        if(field == null) {
            throw new IllegalArgumentException();
        } else {
            switch(field) {
            case TITLE:
                return this.isSetTitle();
            case TEXT:
                return this.isSetText();
            case ICON_IMAGE_NAME:
                return this.isSetIconImageName();
            case BACKGROUND_IMAGE_NAME:
                return this.isSetBackgroundImageName();
            default:
                throw new IllegalStateException();
            }
        }
    }

    /**
     * Null and any object that is not a PopupData compare unequal; otherwise equalsTo decides.
     */
    public boolean equals(Object that) {
        return that == null?false:(that instanceof PopupData?this.equalsTo((PopupData)that):false);
    }

    /**
     * Checks the four fields in order, and for each one both sides must be unset or both set to
     * equal strings. Example: title "A" here and null there makes this_present_title true and
     * that_present_title false, so the inner check returns false before text is looked at.
     */
    public boolean equalsTo(PopupData that) {
        if(that == null) {
            return false;
        } else {
            boolean this_present_title = this.isSetTitle();
            boolean that_present_title = that.isSetTitle();
            if(this_present_title || that_present_title) {
                if(!this_present_title || !that_present_title) {
                    return false;
                }

                if(!this.title.equals(that.title)) {
                    return false;
                }
            }

            boolean this_present_text = this.isSetText();
            boolean that_present_text = that.isSetText();
            if(this_present_text || that_present_text) {
                if(!this_present_text || !that_present_text) {
                    return false;
                }

                if(!this.text.equals(that.text)) {
                    return false;
                }
            }

            boolean this_present_iconImageName = this.isSetIconImageName();
            boolean that_present_iconImageName = that.isSetIconImageName();
            if(this_present_iconImageName || that_present_iconImageName) {
                if(!this_present_iconImageName || !that_present_iconImageName) {
                    return false;
                }

                if(!this.iconImageName.equals(that.iconImageName)) {
                    return false;
                }
            }

            boolean this_present_backgroundImageName = this.isSetBackgroundImageName();
            boolean that_present_backgroundImageName = that.isSetBackgroundImageName();
            if(this_present_backgroundImageName || that_present_backgroundImageName) {
                if(!this_present_backgroundImageName || !that_present_backgroundImageName) {
                    return false;
                }

                if(!this.backgroundImageName.equals(that.backgroundImageName)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Every instance hashes to the same constant, which keeps equal objects' hashes equal as
     * Object.hashCode requires.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Orders by title, text, iconImageName and then backgroundImageName, stopping at the first
     * difference. For each field an unset value sorts before a set one, since
     * Boolean.compare(false, true) is -1. So an object with no title sorts before any object that
     * has a title, whatever its other fields hold. Set values compare as strings through
     * TBaseHelper.
     */
    public int compareTo(PopupData other) {
        // An instance of another class is ordered by class name instead of by fields; a null other
        // throws NullPointerException here.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        PopupData typedOther = other;

        int lastComparison = Boolean.compare(isSetTitle(), typedOther.isSetTitle());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetTitle()) {
            lastComparison = TBaseHelper.compareTo(this.title, typedOther.title);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        lastComparison = Boolean.compare(isSetText(), typedOther.isSetText());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetText()) {
            lastComparison = TBaseHelper.compareTo(this.text, typedOther.text);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        lastComparison = Boolean.compare(isSetIconImageName(), typedOther.isSetIconImageName());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetIconImageName()) {
            lastComparison = TBaseHelper.compareTo(this.iconImageName, typedOther.iconImageName);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        lastComparison = Boolean.compare(isSetBackgroundImageName(), typedOther.isSetBackgroundImageName());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetBackgroundImageName()) {
            lastComparison = TBaseHelper.compareTo(this.backgroundImageName, typedOther.backgroundImageName);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        return 0;
    }

    /**
     * Returns null for any id other than 1 to 4.
     */
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    /**
     * Reads fields until the stop marker (type 0), then validates. Fields absent from the stream
     * keep whatever value they held before the call, so reading into a reused object can mix old
     * and new values unless clear runs first.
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

            switch(field.id) {
            case 1:
                // Id 1 is accepted only with string type 11; a field with that id but another type
                // is skipped instead of failing the read.
                if(field.type == 11) {
                    this.title = iprot.readString();
                    break;
                }

                TProtocolUtil.skip(iprot, field.type);
                break;
            case 2:
                if(field.type == 11) {
                    this.text = iprot.readString();
                    break;
                }

                TProtocolUtil.skip(iprot, field.type);
                break;
            case 3:
                if(field.type == 11) {
                    this.iconImageName = iprot.readString();
                    break;
                }

                TProtocolUtil.skip(iprot, field.type);
                break;
            case 4:
                if(field.type == 11) {
                    this.backgroundImageName = iprot.readString();
                    break;
                }

                TProtocolUtil.skip(iprot, field.type);
                break;
            // Unknown ids are skipped, so a stream that carries extra fields still reads.
            default:
                TProtocolUtil.skip(iprot, field.type);
            }

            // Runs after every handled or skipped field, which keeps the protocol positioned for
            // the next field header.
            iprot.readFieldEnd();
        }
    }

    /**
     * Validates first, then writes only the non-null fields in id order, followed by the stop
     * marker that read uses to end its loop.
     */
    public void write(TProtocol oprot) throws TException {
        this.validate();
        oprot.writeStructBegin(STRUCT_DESC);
        if(this.title != null) {
            oprot.writeFieldBegin(TITLE_FIELD_DESC);
            oprot.writeString(this.title);
            oprot.writeFieldEnd();
        }

        if(this.text != null) {
            oprot.writeFieldBegin(TEXT_FIELD_DESC);
            oprot.writeString(this.text);
            oprot.writeFieldEnd();
        }

        if(this.iconImageName != null) {
            oprot.writeFieldBegin(ICON_IMAGE_NAME_FIELD_DESC);
            oprot.writeString(this.iconImageName);
            oprot.writeFieldEnd();
        }

        if(this.backgroundImageName != null) {
            oprot.writeFieldBegin(BACKGROUND_IMAGE_NAME_FIELD_DESC);
            oprot.writeString(this.backgroundImageName);
            oprot.writeFieldEnd();
        }

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Prints every field, with unset ones shown as the word null. Example: a popup with only title
     * "Hi" prints PopupData(title:Hi, text:null, iconImageName:null, backgroundImageName:null).
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("PopupData(");
        boolean first = true;
        sb.append("title:");
        if(this.title == null) {
            sb.append("null");
        } else {
            sb.append(this.title);
        }

        first = false;
        if(!first) {
            sb.append(", ");
        }

        sb.append("text:");
        if(this.text == null) {
            sb.append("null");
        } else {
            sb.append(this.text);
        }

        first = false;
        if(!first) {
            sb.append(", ");
        }

        sb.append("iconImageName:");
        if(this.iconImageName == null) {
            sb.append("null");
        } else {
            sb.append(this.iconImageName);
        }

        first = false;
        if(!first) {
            sb.append(", ");
        }

        sb.append("backgroundImageName:");
        if(this.backgroundImageName == null) {
            sb.append("null");
        } else {
            sb.append(this.backgroundImageName);
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * Performs no checks, so read and write never fail on validation.
     */
    public void validate() throws TException {
    }

    static {
        // Records each field with requirement code 3 and string value type 11. The map is then
        // exposed read-only and registered with FieldMetaData under this class, so Thrift
        // utilities can look it up by class.
        Map tmpMap = new EnumMap(PopupData._Fields.class);
        tmpMap.put(PopupData._Fields.TITLE, new FieldMetaData("title", (byte)3, new FieldValueMetaData((byte)11)));
        tmpMap.put(PopupData._Fields.TEXT, new FieldMetaData("text", (byte)3, new FieldValueMetaData((byte)11)));
        tmpMap.put(PopupData._Fields.ICON_IMAGE_NAME, new FieldMetaData("iconImageName", (byte)3, new FieldValueMetaData((byte)11)));
        tmpMap.put(PopupData._Fields.BACKGROUND_IMAGE_NAME, new FieldMetaData("backgroundImageName", (byte)3, new FieldValueMetaData((byte)11)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(PopupData.class, metaDataMap);
    }

    /**
     * Maps each field to its wire id and name. The ids must match the TField descriptors and the
     * cases in read and findByThriftId.
     */
    public static enum _Fields implements TFieldIdEnum {
        TITLE((short)1, "title"),
        TEXT((short)2, "text"),
        ICON_IMAGE_NAME((short)3, "iconImageName"),
        BACKGROUND_IMAGE_NAME((short)4, "backgroundImageName");

        private static final Map<String, _Fields> byName = new HashMap();
        private final short thriftId;
        private final String fieldName;

        /**
         * Returns null for an unknown id rather than throwing.
         */
        public static _Fields findByThriftId(int fieldId) {
            switch(fieldId) {
            case 1:
                return TITLE;
            case 2:
                return TEXT;
            case 3:
                return ICON_IMAGE_NAME;
            case 4:
                return BACKGROUND_IMAGE_NAME;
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
            // Fills byName once at class load, with each constant keyed by its field name.
            Iterator i$ = EnumSet.allOf(PopupData._Fields.class).iterator();

            while(i$.hasNext()) {
                PopupData._Fields field = (PopupData._Fields)i$.next();
                byName.put(field.getFieldName(), field);
            }

        }
    }
}
