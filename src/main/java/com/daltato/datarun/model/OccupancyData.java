/*
 * Holds one record with three optional parts (an image description, a 2D transform and a string
 * id) and moves it to and from a Thrift protocol. Each part counts as set exactly when its field
 * is non-null, and that null test drives copying, equality, ordering and serialization alike. The
 * Field enum maps wire ids 1 to 3 to these parts, and the static metadata map registers their
 * types with Thrift's registry when the class loads. The read method fills the fields from a
 * stream and write emits only the set ones, both calling validate.
 */
package com.daltato.datarun.model;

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
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift struct holding an occupancy image, its transform and an id.
 */
public class OccupancyData implements Serializable, Cloneable,
		TBase<OccupancyData, OccupancyData.Field> {

	/**
	 * Descriptors used by write; the short ids 1, 2 and 3 must match the case labels in read and
	 * in Field.findByThriftId, or written data would be read back into the wrong field or skipped.
	 */
	private static final TStruct structDesc = new TStruct("OccupancyData");

	private static final TField imageField = new TField("image",
			TType.STRUCT, (short) 1);
	private static final TField transformField = new TField("transform",
			TType.STRUCT, (short) 2);
	private static final TField idField = new TField("id", TType.STRING,
			(short) 3);

	/**
	 * Public and mutable; null means unset, so assigning null directly has the same effect as
	 * calling the matching unset method.
	 */
	public ImageMetadata image;
	public HomogeneousOrthonormalMatrix2d transform;
	public String id;

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
	public enum Field implements TFieldIdEnum {
		IMAGE((short) 1, "image"), TRANSFORM((short) 2, "transform"), ID(
				(short) 3, "id");

		/**
		 * Filled once by the static block below from every enum constant, keyed by the names
		 * image, transform and id.
		 */
		private static final Map<String, Field> nameToField = new HashMap<String, Field>();

		static {
			for (Field field : EnumSet.allOf(Field.class)) {
				nameToField.put(field.getFieldName(), field);
			}
		}

		/**
		 * Returns null for any id other than 1, 2 or 3; read does not go through this method and
		 * handles unknown ids itself by skipping them.
		 */
		public static Field findByThriftId(int fieldId) {
			switch (fieldId) {
			case 1: // IMAGE
				return IMAGE;
			case 2: // TRANSFORM
				return TRANSFORM;
			case 3: // ID
				return ID;
			default:
				return null;
			}
		}

		private final short thriftId;
		private final String fieldName;

		private Field(short thriftId, String fieldName) {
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

	public static final Map<Field, FieldMetaData> metaDataMap;
	static {
		// An EnumMap keeps entries in declaration order IMAGE, TRANSFORM, ID, and the unmodifiable
		// wrapper is the same map that gets registered, so callers of metaDataMap cannot alter the
		// registered metadata.
		Map<Field, FieldMetaData> tmpMap = new EnumMap<Field, FieldMetaData>(
				Field.class);
		tmpMap.put(Field.IMAGE, new FieldMetaData("image",
				TFieldRequirementType.DEFAULT, new StructMetaData(
						TType.STRUCT, ImageMetadata.class)));
		tmpMap.put(Field.TRANSFORM, new FieldMetaData("transform",
				TFieldRequirementType.DEFAULT, new StructMetaData(
						TType.STRUCT, HomogeneousOrthonormalMatrix2d.class)));
		tmpMap.put(Field.ID, new FieldMetaData("id",
				TFieldRequirementType.DEFAULT, new FieldValueMetaData(
						TType.STRING)));
		metaDataMap = Collections.unmodifiableMap(tmpMap);
		FieldMetaData.addStructMetaDataMap(OccupancyData.class, metaDataMap);
	}

	public OccupancyData() {
	}

	/**
	 * Performs a deep copy on <i>other</i>.
	 */
	public OccupancyData(OccupancyData other) {
		// Each nested struct is copied through its own copy constructor, while the id String is
		// immutable and simply shared. Passing null for other throws NullPointerException at the
		// first check.
		if (other.isImageSet()) {
			this.image = new ImageMetadata(other.image);
		}
		if (other.isTransformSet()) {
			this.transform = new HomogeneousOrthonormalMatrix2d(other.transform);
		}
		if (other.isIdSet()) {
			this.id = other.id;
		}
	}

	@Override
	public OccupancyData deepCopy() {
		return new OccupancyData(this);
	}

	@Override
	public void clear() {
		this.image = null;
		this.transform = null;
		this.id = null;
	}

	public ImageMetadata getImage() {
		return this.image;
	}

	public OccupancyData setImage(ImageMetadata image) {
		this.image = image;
		return this;
	}

	public void unsetImage() {
		this.image = null;
	}

	/** Returns true if field image is set (has been assigned a value) and false otherwise */
	public boolean isImageSet() {
		return this.image != null;
	}

	public HomogeneousOrthonormalMatrix2d getTransform() {
		return this.transform;
	}

	public OccupancyData setTransform(HomogeneousOrthonormalMatrix2d transform) {
		this.transform = transform;
		return this;
	}

	public void unsetTransform() {
		this.transform = null;
	}

	/** Returns true if field transform is set (has been assigned a value) and false otherwise */
	public boolean isTransformSet() {
		return this.transform != null;
	}

	public String getId() {
		return this.id;
	}

	public OccupancyData setId(String id) {
		this.id = id;
		return this;
	}

	public void unsetId() {
		this.id = null;
	}

	/** Returns true if field id is set (has been assigned a value) and false otherwise */
	public boolean isIdSet() {
		return this.id != null;
	}

	/**
	 * A null value unsets the field; a non-null value of the wrong type throws ClassCastException
	 * from the cast.
	 */
	@Override
	public void setFieldValue(Field field, Object value) {
		switch (field) {
		case IMAGE:
			if (value == null) {
				unsetImage();
			} else {
				setImage((ImageMetadata) value);
			}
			break;

		case TRANSFORM:
			if (value == null) {
				unsetTransform();
			} else {
				setTransform((HomogeneousOrthonormalMatrix2d) value);
			}
			break;

		case ID:
			if (value == null) {
				unsetId();
			} else {
				setId((String) value);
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

		}
		throw new IllegalStateException();
	}

	/** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
	@Override
	public boolean isSet(Field field) {
		// The explicit check makes a null field fail with IllegalArgumentException rather than the
		// NullPointerException that switching on null would raise.
		if (field == null) {
			throw new IllegalArgumentException();
		}

		switch (field) {
		case IMAGE:
			return isImageSet();
		case TRANSFORM:
			return isTransformSet();
		case ID:
			return isIdSet();
		}
		throw new IllegalStateException();
	}

	@Override
	public boolean equals(Object that) {
		if (that == null)
			return false;
		if (that instanceof OccupancyData)
			return this.deepEquals((OccupancyData) that);
		return false;
	}

	/**
	 * Two instances are equal when each part is unset in both, or set in both with equal values.
	 * Example: if this has an id and that does not, the id block returns false even when image and
	 * transform match. The image is compared with its matches method and the transform with
	 * equals.
	 */
	public boolean deepEquals(OccupancyData that) {
		if (that == null) {
			return false;
		}

		boolean this_present_image = true && this.isImageSet();
		boolean that_present_image = true && that.isImageSet();
		if (this_present_image || that_present_image) {
			if (!(this_present_image && that_present_image)) {
				return false;
			}
			if (!this.image.matches(that.image)) {
				return false;
			}
		}

		boolean this_present_transform = true && this.isTransformSet();
		boolean that_present_transform = true && that.isTransformSet();
		if (this_present_transform || that_present_transform) {
			if (!(this_present_transform && that_present_transform)) {
				return false;
			}
			if (!this.transform.equals(that.transform)) {
				return false;
			}
		}

		boolean this_present_id = true && this.isIdSet();
		boolean that_present_id = true && that.isIdSet();
		if (this_present_id || that_present_id) {
			if (!(this_present_id && that_present_id)) {
				return false;
			}
			if (!this.id.equals(that.id)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Every instance hashes to 0, which agrees with deepEquals because equal objects always
		// get equal hashes; hash-based collections then rely on equals for every lookup.
		return 0;
	}

	/**
	 * Orders by image, then transform, then id, stopping at the first difference. Within each part
	 * an unset value sorts before a set one, because Boolean false compares below true; for
	 * example, an object with no image sorts before one with an image whatever its later parts
	 * hold.
	 */
	@Override
	public int compareTo(OccupancyData other) {
		int lastComparison = 0;
		OccupancyData typedOther = (OccupancyData) other;

		// For a subclass instance the ordering falls back to class names, so objects of different
		// classes are only equal in order if their names match.
		if (!getClass().equals(other.getClass())) {
			return getClass().getName().compareTo(other.getClass().getName());
		}

		lastComparison = Boolean.valueOf(isImageSet()).compareTo(
				typedOther.isImageSet());
		if (lastComparison == 0) {
			if (isImageSet()) {
				lastComparison = TBaseHelper.compareTo(this.image,
						typedOther.image);
				if (lastComparison != 0) {
					return lastComparison;
				}
			}
		} else {
			return lastComparison;
		}
		lastComparison = Boolean.valueOf(isTransformSet()).compareTo(
				typedOther.isTransformSet());
		if (lastComparison == 0) {
			if (isTransformSet()) {
				lastComparison = TBaseHelper.compareTo(this.transform,
						typedOther.transform);
				if (lastComparison != 0) {
					return lastComparison;
				}
			}
		} else {
			return lastComparison;
		}
		lastComparison = Boolean.valueOf(isIdSet()).compareTo(
				typedOther.isIdSet());
		if (lastComparison == 0) {
			if (isIdSet()) {
				lastComparison = TBaseHelper.compareTo(this.id, typedOther.id);
				if (lastComparison != 0) {
					return lastComparison;
				}
			}
		} else {
			return lastComparison;
		}
		return 0;
	}

	@Override
	public Field fieldForId(int fieldId) {
		return Field.findByThriftId(fieldId);
	}

	/**
	 * Reads fields until the STOP marker, in whatever order they arrive. A known id with an
	 * unexpected wire type, or an unknown id, is skipped rather than failing, so data carrying
	 * extra fields still reads. Fields absent from the stream keep whatever value this object
	 * already held, so a reused instance should be cleared first.
	 */
	@Override
	public void read(TProtocol iprot) throws TException {
		TField field;
		iprot.readStructBegin();
		while (true) {
			field = iprot.readFieldBegin();
			if (field.type == TType.STOP) {
				break;
			}
			switch (field.id) {
			case 1: // IMAGE
				if (field.type == TType.STRUCT) {
					// A fresh nested object is created for each occurrence, so a repeated field id
					// leaves the last value read.
					this.image = new ImageMetadata();
					this.image.read(iprot);
				} else {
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
			default:
				TProtocolUtil.skip(iprot, field.type);
				break;
			}
			iprot.readFieldEnd();
		}
		iprot.readStructEnd();

		validate();
	}

	@Override
	public void write(TProtocol oprot) throws TException {
		// Unset fields are left out of the output entirely rather than written as empty, and the
		// final STOP marker is what tells read to end its loop.
		validate();

		oprot.writeStructBegin(structDesc);
		if (this.image != null) {
			oprot.writeFieldBegin(imageField);
			this.image.write(oprot);
			oprot.writeFieldEnd();
		}
		if (this.transform != null) {
			oprot.writeFieldBegin(transformField);
			this.transform.write(oprot);
			oprot.writeFieldEnd();
		}
		if (this.id != null) {
			oprot.writeFieldBegin(idField);
			oprot.writeString(this.id);
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

	@Override
	public String toString() {
		// Each part prints as name:value, or name:null when unset; e.g. only an id of abc gives
		// OccupancyData(image:null, transform:null, id:abc).
		StringBuilder sb = new StringBuilder("OccupancyData(");
		boolean first = true;

		sb.append("image:");
		if (this.image == null) {
			sb.append("null");
		} else {
			sb.append(this.image);
		}
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("transform:");
		if (this.transform == null) {
			sb.append("null");
		} else {
			sb.append(this.transform);
		}
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("id:");
		if (this.id == null) {
			sb.append("null");
		} else {
			sb.append(this.id);
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Performs no checks, so read and write accept any combination of set and unset fields.
	 */
	public void validate() throws TException {
	}

}
