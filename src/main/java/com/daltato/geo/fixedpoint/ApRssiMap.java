/*
 * Holds one serializable record made of a bounded cell coordinate frame, several parallel per-cell
 * lists of doubles, 16-bit shorts and longs, two FixedPointSpec structs, a 64-bit address and
 * optional debug and statistics lists. The record is written to and read from any Thrift TProtocol
 * by field ID. Callers fill it through chained setters or setFieldValue, and can deep-copy,
 * compare or print it. Presence is tracked by null references, except for the primitive
 * macAddress, which uses bit 0 of a shared BitSet. read and write both call validate, and the
 * static metaDataMap registers the field schema with Thrift when the class loads.
 */
package com.daltato.geo.fixedpoint;

import com.daltato.datarun.model.BoundedCellCoordinateFrame;
import com.daltato.datarun.model.Point2d;
import com.daltato.stats.ObservationStats;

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
 * Every public field may be read or assigned directly, so the setters are optional; assigning a
 * reference field directly has the same effect as its setter because presence is just a null
 * check. For macAddress, the presence bit changes only through setMacAddress, setMacAddressIsSet,
 * unsetMacAddress, clear, read or the copy constructor.
 */
public class ApRssiMap implements Serializable, Cloneable, TBase<ApRssiMap, ApRssiMap.ApRssiMapField> {
	/**
	 * Struct header handed to writeStructBegin; the name is written only by protocols that record
	 * struct names.
	 */
	private static final TStruct STRUCT_DESC = new TStruct("ApRssiMap");
	/**
	 * Each descriptor pairs a wire name, a Thrift type and a field ID. The ID and type here must
	 * match the cases in read and the entries in ApRssiMapField, or a round trip drops the field,
	 * because read skips IDs it does not know and values whose type differs.
	 */
	private static final TField COORDINATE_FRAME_FIELD_DESC =
			new TField("coordinateFrame", TType.STRUCT, (short) 3);
	private static final TField RAYLEIGH_MODE_DBM_FIELD_DESC =
			new TField("rayleighModeDbm", TType.LIST, (short) 1);
	private static final TField RICE_SIGNAL_DBM_FIELD_DESC =
			new TField("riceSignalDbm", TType.LIST, (short) 7);
	private static final TField CELL_CERTAINTY_FIELD_DESC =
			new TField("cellCertainty", TType.LIST, (short) 4);
	private static final TField CELL_MODE_AND_CERTAINTY_FIELD_DESC =
			new TField("cellModeAndCertainty", TType.LIST, (short) 13);
	private static final TField MODE_FIXED_POINT_SPEC_FIELD_DESC =
			new TField("modeFixedPointSpec", TType.STRUCT, (short) 14);
	private static final TField CERTAINTY_FIXED_POINT_SPEC_FIELD_DESC =
			new TField("certaintyFixedPointSpec", TType.STRUCT, (short) 15);
	private static final TField DEPRECATED_BSSID_FIELD_DESC =
			new TField("DEPRECATED_bssid", TType.STRING, (short) 2);
	/**
	 * Declared as I64, so read accepts field 6 only when the incoming type is I64 and skips any
	 * other type.
	 */
	private static final TField MAC_ADDRESS_FIELD_DESC =
	        new TField("macAddress", TType.I64, (short) 6);
	private static final TField DEPRECATED_VALUE_FIELD_DESC =
			new TField("DEPRECATED_value", TType.LIST, (short) 5);
	private static final TField DEPRECATED_OBSERVATION_COUNT_FIELD_DESC =
			new TField("DEPRECATED_observationCount", TType.LIST, (short) 10);
	private static final TField DEBUG_RSSI_FIELD_DESC =
			new TField("debug_rssi", TType.LIST, (short) 8);
	private static final TField DEBUG_POINTS_FIELD_DESC =
			new TField("debug_points", TType.LIST, (short) 9);
	private static final TField DEBUG_LOCATION_FIELD_DESC =
			new TField("debug_location", TType.LIST, (short) 11);
	private static final TField MOMENTS_FIELD_DESC =
			new TField("moments", TType.LIST, (short) 12);

	/**
	 * Unlike the lists, this is a nested struct, so the copy constructor copies it through
	 * BoundedCellCoordinateFrame's own copy constructor.
	 */
	public BoundedCellCoordinateFrame coordinateFrame;
	public List<Double> rayleighModeDbm;
	public List<Double> riceSignalDbm;
	public List<Double> cellCertainty;
	/**
	 * Elements travel as I16 on the wire. Any value outside the short range must be brought into
	 * range before it is added, because the list type allows nothing wider.
	 */
	public List<Short> cellModeAndCertainty;
	public FixedPointSpec modeFixedPointSpec;
	public FixedPointSpec certaintyFixedPointSpec;
	public String deprecatedBssid;
	/**
	 * A primitive cannot be null, so "unset" is kept in __isset_bitfield bit 0 and not in the
	 * value. An unset macAddress still holds a number, which is 0 after construction or clear().
	 */
	public long macAddress;
	public List<RssiMapCell> deprecatedValue;
	public List<Long> deprecatedObservationCount;
	/**
	 * A list of lists. write requires every inner list to be non-null, because it calls size() on
	 * each one.
	 */
	public List<List<Double>> debugRssi;
	public List<SurveyPoint> debugPoints;
	public List<Point2d> debugLocation;
	public List<ObservationStats> moments;

	/**
	 * Only bit 0 is used, and it holds macAddress presence. The copy constructor copies the whole
	 * set, so a future primitive field given bit 1 would be copied as well.
	 */
	private BitSet __isset_bitfield = new BitSet(1);

	/**
	 * Leaves every reference field null, macAddress at 0 and its presence bit clear, so isSet
	 * returns false for every field.
	 */
	public ApRssiMap() {
	}

	/**
	 * Builds a deep copy. Struct elements are rebuilt through their copy constructors, and the
	 * lists are new ArrayLists. Boxed Double, Short and Long elements and the bssid String are
	 * shared, which is harmless because those types are immutable.
	 */
	public ApRssiMap(ApRssiMap other) {
		// Clearing before or() makes the bitfield an exact copy of other's, rather than a union
		// with whatever bits this instance already held.
		__isset_bitfield.clear();
		__isset_bitfield.or(other.__isset_bitfield);

		if (other.isSetCoordinateFrame()) {
			this.coordinateFrame = new BoundedCellCoordinateFrame(other.coordinateFrame);
		}

		if (other.isSetRayleighModeDbm()) {
			// A fresh list keeps later edits to other.rayleighModeDbm from showing up here. The
			// same pattern is used for riceSignalDbm, cellCertainty, cellModeAndCertainty and
			// deprecatedObservationCount.
			List<Double> __this__rayleighModeDbm = new ArrayList<Double>();
			for (Double other_element : other.rayleighModeDbm) {
				__this__rayleighModeDbm.add(other_element);
			}
			this.rayleighModeDbm = __this__rayleighModeDbm;
		}

		if (other.isSetRiceSignalDbm()) {
			List<Double> __this__riceSignalDbm = new ArrayList<Double>();
			for (Double other_element : other.riceSignalDbm) {
				__this__riceSignalDbm.add(other_element);
			}
			this.riceSignalDbm = __this__riceSignalDbm;
		}
		if (other.isSetCellCertainty()) {
			List<Double> __this__cellCertainty = new ArrayList<Double>();
			for (Double other_element : other.cellCertainty) {
				__this__cellCertainty.add(other_element);
			}
			this.cellCertainty = __this__cellCertainty;
		}

		if (other.isSetCellModeAndCertainty()) {
			List<Short> __this__cellModeAndCertainty = new ArrayList<Short>();
			for (Short other_element : other.cellModeAndCertainty) {
				__this__cellModeAndCertainty.add(other_element);
			}
			this.cellModeAndCertainty = __this__cellModeAndCertainty;
		}

		if (other.isSetModeFixedPointSpec()) {
			this.modeFixedPointSpec = new FixedPointSpec(other.modeFixedPointSpec);
		}
		if (other.isSetCertaintyFixedPointSpec()) {
			this.certaintyFixedPointSpec = new FixedPointSpec(other.certaintyFixedPointSpec);
		}

		if (other.isSetDeprecatedBssid()) {
			this.deprecatedBssid = other.deprecatedBssid;
		}
		// Copied without checking presence. Presence comes from the bitfield copied above, so an
		// unset value in other stays unset here, and the stored number is kept.
		this.macAddress = other.macAddress;

		if (other.isSetDeprecatedValue()) {
			List<RssiMapCell> __this__DEPRECATED_value = new ArrayList<RssiMapCell>();
			for (RssiMapCell other_element : other.deprecatedValue) {
				// Each cell is cloned, so mutating a cell in the copy does not reach the source
				// list.
				__this__DEPRECATED_value.add(new RssiMapCell(other_element));
			}
			this.deprecatedValue = __this__DEPRECATED_value;
		}

		if (other.isSetDeprecatedObservationCount()) {
			List<Long> __this__DEPRECATED_observationCount = new ArrayList<Long>();
			for (Long other_element : other.deprecatedObservationCount) {
				__this__DEPRECATED_observationCount.add(other_element);
			}
			this.deprecatedObservationCount = __this__DEPRECATED_observationCount;
		}

		if (other.isSetDebugRssi()) {
			// Two levels are copied. The outer list and every inner list are new, so neither level
			// is shared with other.
			List<List<Double>> __this__debug_rssi = new ArrayList<List<Double>>();
			for (List<Double> other_element : other.debugRssi) {
				List<Double> __this__debug_rssi_copy = new ArrayList<Double>();
				for (Double other_element_element : other_element) {
					__this__debug_rssi_copy.add(other_element_element);
				}
				__this__debug_rssi.add(__this__debug_rssi_copy);
			}
			this.debugRssi = __this__debug_rssi;
		}

		if (other.isSetDebugPoints()) {
			List<SurveyPoint> __this__debug_points = new ArrayList<SurveyPoint>();
			for (SurveyPoint other_element : other.debugPoints) {
				// SurveyPoint, Point2d and ObservationStats elements are rebuilt with their copy
				// constructors, in the same way as the RssiMapCell elements above.
				__this__debug_points.add(new SurveyPoint(other_element));
			}
			this.debugPoints = __this__debug_points;
		}

		if (other.isSetDebugLocation()) {
			List<Point2d> __this__debug_location = new ArrayList<Point2d>();
			for (Point2d other_element : other.debugLocation) {
				__this__debug_location.add(new Point2d(other_element));
			}
			this.debugLocation = __this__debug_location;
		}

		if (other.isSetMoments()) {
			List<ObservationStats> __this__moments = new ArrayList<ObservationStats>();
			for (ObservationStats other_element : other.moments) {
				__this__moments.add(new ObservationStats(other_element));
			}
			this.moments = __this__moments;
		}

	}

	@Override
	public ApRssiMap deepCopy() {
		return new ApRssiMap(this);
	}

	@Override
	public void clear() {
		this.coordinateFrame = null;
		this.rayleighModeDbm = null;
		this.riceSignalDbm = null;
		this.cellCertainty = null;
		this.cellModeAndCertainty = null;
		this.modeFixedPointSpec = null;
		this.certaintyFixedPointSpec = null;
		this.deprecatedBssid = null;
		// The bit is cleared separately because nulling cannot express "unset" for the primitive
		// field.
		setMacAddressIsSet(false);
		this.macAddress = 0;
		this.deprecatedValue = null;
		this.deprecatedObservationCount = null;
		this.debugRssi = null;
		this.debugPoints = null;
		this.debugLocation = null;
		this.moments = null;

	}

	public BoundedCellCoordinateFrame getCoordinateFrame() {
		return this.coordinateFrame;
	}

	public ApRssiMap setCoordinateFrame(BoundedCellCoordinateFrame coordinateFrame) {
		this.coordinateFrame = coordinateFrame;
		return this;
	}

	public void unsetCoordinateFrame() {
		this.coordinateFrame = null;
	}

	/** Returns true if field coordinateFrame is set (has been assigned a value) and false otherwise */
	public boolean isSetCoordinateFrame() {
		return this.coordinateFrame != null;
	}

	/**
	 * Returns 0 for both a null list and an empty list. Use isSetRayleighModeDbm to tell those two
	 * cases apart.
	 */
	public int getRayleighModeDbmSize() {
		return (this.rayleighModeDbm == null) ? 0 : this.rayleighModeDbm.size();
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through it change this object.
	 */
	public java.util.List<Double> getRayleighModeDbm() {
		return this.rayleighModeDbm;
	}

	/**
	 * Stores the caller's list by reference and returns this so calls can be chained. Passing null
	 * is the same as unsetRayleighModeDbm.
	 */
	public ApRssiMap setRayleighModeDbm(List<Double> rayleighModeDbm) {
		this.rayleighModeDbm = rayleighModeDbm;
		return this;
	}

	public void unsetRayleighModeDbm() {
		this.rayleighModeDbm = null;
	}

	/** Returns true if field rayleighModeDbm is set (has been assigned a value) and false otherwise */
	public boolean isSetRayleighModeDbm() {
		return this.rayleighModeDbm != null;
	}

	public java.util.List<Double> getRiceSignalDbm() {
		return this.riceSignalDbm;
	}

	public ApRssiMap setRiceSignalDbm(java.util.List<Double> riceSignalDbm) {
		this.riceSignalDbm = riceSignalDbm;
		return this;
	}

	public void unsetRiceSignalDbm() {
		this.riceSignalDbm = null;
	}

	/** Returns true if field riceSignalDbm is set (has been assigned a value) and false otherwise */
	public boolean isSetRiceSignalDbm() {
		return this.riceSignalDbm != null;
	}

	public java.util.List<Double> getCellCertainty() {
		return this.cellCertainty;
	}

	public ApRssiMap setCellCertainty(java.util.List<Double> cellCertainty) {
		this.cellCertainty = cellCertainty;
		return this;
	}

	public void unsetCellCertainty() {
		this.cellCertainty = null;
	}

	/** Returns true if field cellCertainty is set (has been assigned a value) and false otherwise */
	public boolean isSetCellCertainty() {
		return this.cellCertainty != null;
	}

	public int getCellModeAndCertaintySize() {
		return (this.cellModeAndCertainty == null) ? 0 : this.cellModeAndCertainty.size();
	}

	public java.util.List<Short> getCellModeAndCertainty() {
		return this.cellModeAndCertainty;
	}

	public ApRssiMap setCellModeAndCertainty(java.util.List<Short> cellModeAndCertainty) {
		this.cellModeAndCertainty = cellModeAndCertainty;
		return this;
	}

	public void unsetCellModeAndCertainty() {
		this.cellModeAndCertainty = null;
	}

	/** Returns true if field cellModeAndCertainty is set (has been assigned a value) and false otherwise */
	public boolean isSetCellModeAndCertainty() {
		return this.cellModeAndCertainty != null;
	}

	public FixedPointSpec getModeFixedPointSpec() {
		return this.modeFixedPointSpec;
	}

	public ApRssiMap setModeFixedPointSpec(FixedPointSpec modeFixedPointSpec) {
		this.modeFixedPointSpec = modeFixedPointSpec;
		return this;
	}

	public void unsetModeFixedPointSpec() {
		this.modeFixedPointSpec = null;
	}

	/** Returns true if field modeFixedPointSpec is set (has been assigned a value) and false otherwise */
	public boolean isSetModeFixedPointSpec() {
		return this.modeFixedPointSpec != null;
	}

	public FixedPointSpec getCertaintyFixedPointSpec() {
		return this.certaintyFixedPointSpec;
	}

	public ApRssiMap setCertaintyFixedPointSpec(FixedPointSpec certaintyFixedPointSpec) {
		this.certaintyFixedPointSpec = certaintyFixedPointSpec;
		return this;
	}

	public void unsetCertaintyFixedPointSpec() {
		this.certaintyFixedPointSpec = null;
	}

	/** Returns true if field certaintyFixedPointSpec is set (has been assigned a value) and false otherwise */
	public boolean isSetCertaintyFixedPointSpec() {
		return this.certaintyFixedPointSpec != null;
	}

	public String getDeprecatedBssid() {
		return this.deprecatedBssid;
	}

	public ApRssiMap setDeprecatedBssid(String DEPRECATED_bssid) {
		this.deprecatedBssid = DEPRECATED_bssid;
		return this;
	}

	public void unsetDeprecatedBssid() {
		this.deprecatedBssid = null;
	}

	/** Returns true if field deprecatedBssid is set (has been assigned a value) and false otherwise */
	public boolean isSetDeprecatedBssid() {
		return this.deprecatedBssid != null;
	}

	public long getMacAddress() {
		return this.macAddress;
	}

	/**
	 * Sets the value and the presence bit together. Assigning the public field directly leaves the
	 * bit unchanged, so isSetMacAddress and compareTo would still treat the field as unset.
	 */
	public ApRssiMap setMacAddress(long macAddress) {
		this.macAddress = macAddress;
		setMacAddressIsSet(true);
		return this;
	}

	/**
	 * Clears only the presence bit; the stored number stays. write and deepEquals ignore the bit,
	 * so an unset address is still serialized and compared by its value.
	 */
	public void unsetMacAddress() {
		__isset_bitfield.clear(0);
	}

	/** Returns true if field macAddress is set (has been assigned a value) and false otherwise */
	public boolean isSetMacAddress() {
		// Reads bit 0, the only place macAddress presence is recorded.
		return __isset_bitfield.get(0);
	}

	/**
	 * Sets or clears the bit without touching the value. read calls this with true right after it
	 * decodes field 6.
	 */
	public void setMacAddressIsSet(boolean value) {
		__isset_bitfield.set(0, value);
	}

	public java.util.List<RssiMapCell> getDeprecatedValue() {
		return this.deprecatedValue;
	}

	/**
	 * The same reference-storing setter pattern as the other lists. It is shown with the wire name
	 * DEPRECATED_value in toString and in the metadata.
	 */
	public ApRssiMap setDeprecatedValue(java.util.List<RssiMapCell> DEPRECATED_value) {
		this.deprecatedValue = DEPRECATED_value;
		return this;
	}

	public void unsetDeprecatedValue() {
		this.deprecatedValue = null;
	}

	/** Returns true if field deprecatedValue is set (has been assigned a value) and false otherwise */
	public boolean isSetDeprecatedValue() {
		return this.deprecatedValue != null;
	}

	public java.util.List<Long> getDeprecatedObservationCount() {
		return this.deprecatedObservationCount;
	}

	public ApRssiMap setDeprecatedObservationCount(java.util.List<Long> DEPRECATED_observationCount) {
		this.deprecatedObservationCount = DEPRECATED_observationCount;
		return this;
	}

	public void unsetDeprecatedObservationCount() {
		this.deprecatedObservationCount = null;
	}

	/** Returns true if field deprecatedObservationCount is set (has been assigned a value) and false otherwise */
	public boolean isSetDeprecatedObservationCount() {
		return this.deprecatedObservationCount != null;
	}

	public java.util.List<List<Double>> getDebugRssi() {
		return this.debugRssi;
	}

	public ApRssiMap setDebugRssi(java.util.List<List<Double>> debug_rssi) {
		this.debugRssi = debug_rssi;
		return this;
	}

	public void unsetDebugRssi() {
		this.debugRssi = null;
	}

	/** Returns true if field debugRssi is set (has been assigned a value) and false otherwise */
	public boolean isSetDebugRssi() {
		return this.debugRssi != null;
	}

	public java.util.List<SurveyPoint> getDebugPoints() {
		return this.debugPoints;
	}

	public ApRssiMap setDebugPoints(java.util.List<SurveyPoint> debug_points) {
		this.debugPoints = debug_points;
		return this;
	}

	public void unsetDebugPoints() {
		this.debugPoints = null;
	}

	/** Returns true if field debugPoints is set (has been assigned a value) and false otherwise */
	public boolean isSetDebugPoints() {
		return this.debugPoints != null;
	}

	public java.util.List<Point2d> getDebugLocation() {
		return this.debugLocation;
	}

	public ApRssiMap setDebugLocation(java.util.List<Point2d> debug_location) {
		this.debugLocation = debug_location;
		return this;
	}

	public void unsetDebugLocation() {
		this.debugLocation = null;
	}

	/** Returns true if field debugLocation is set (has been assigned a value) and false otherwise */
	public boolean isSetDebugLocation() {
		return this.debugLocation != null;
	}

	public java.util.List<ObservationStats> getMoments() {
		return this.moments;
	}

	public ApRssiMap setMoments(java.util.List<ObservationStats> moments) {
		this.moments = moments;
		return this;
	}

	public void unsetMoments() {
		this.moments = null;
	}

	/** Returns true if field moments is set (has been assigned a value) and false otherwise */
	public boolean isSetMoments() {
		return this.moments != null;
	}

	@Override
	public void setFieldValue(ApRssiMapField field, Object value) {
		switch (field) {
			case COORDINATE_FRAME:
				if (value == null) {
					unsetCoordinateFrame();
				} else {
					setCoordinateFrame((BoundedCellCoordinateFrame) value);
				}
				break;

			case RAYLEIGH_MODE_DBM:
				if (value == null) {
					unsetRayleighModeDbm();
				} else {
					setRayleighModeDbm((List<Double>) value);
				}
				break;

			case RICE_SIGNAL_DBM:
				if (value == null) {
					unsetRiceSignalDbm();
				} else {
					setRiceSignalDbm((List<Double>) value);
				}
				break;

			case CELL_CERTAINTY:
				if (value == null) {
					unsetCellCertainty();
				} else {
					setCellCertainty((List<Double>) value);
				}
				break;

			case CELL_MODE_AND_CERTAINTY:
				if (value == null) {
					unsetCellModeAndCertainty();
				} else {
					setCellModeAndCertainty((List<Short>) value);
				}
				break;

			case MODE_FIXED_POINT_SPEC:
				if (value == null) {
					unsetModeFixedPointSpec();
				} else {
					setModeFixedPointSpec((FixedPointSpec) value);
				}
				break;

			case CERTAINTY_FIXED_POINT_SPEC:
				if (value == null) {
					unsetCertaintyFixedPointSpec();
				} else {
					setCertaintyFixedPointSpec((FixedPointSpec) value);
				}
				break;

			case DEPRECATED_BSSID:
				if (value == null) {
					unsetDeprecatedBssid();
				} else {
					setDeprecatedBssid((String) value);
				}
				break;

			case MAC_ADDRESS:
				if (value == null) {
					unsetMacAddress();
				} else {
					// Requires a Long. An Integer such as 5 fails the cast, and this branch also
					// sets the presence bit through setMacAddress.
					setMacAddress((Long) value);
				}
				break;
				
			case DEPRECATED_VALUE:
				if (value == null) {
					unsetDeprecatedValue();
				} else {
					setDeprecatedValue((List<RssiMapCell>) value);
				}
				break;

			case DEPRECATED_OBSERVATION_COUNT:
				if (value == null) {
					unsetDeprecatedObservationCount();
				} else {
					setDeprecatedObservationCount((List<Long>) value);
				}
				break;

			case DEBUG_RSSI:
				if (value == null) {
					unsetDebugRssi();
				} else {
					setDebugRssi((List<List<Double>>) value);
				}
				break;

			case DEBUG_POINTS:
				if (value == null) {
					unsetDebugPoints();
				} else {
					setDebugPoints((List<SurveyPoint>) value);
				}
				break;

			case DEBUG_LOCATION:
				if (value == null) {
					unsetDebugLocation();
				} else {
					setDebugLocation((List<Point2d>) value);
				}
				break;

			case MOMENTS:
				if (value == null) {
					unsetMoments();
				} else {
					setMoments((List<ObservationStats>) value);
				}
				break;

		}
	}

	@Override
	public Object getFieldValue(ApRssiMapField field) {
		switch (field) {
			case COORDINATE_FRAME:
				return getCoordinateFrame();

			case RAYLEIGH_MODE_DBM:
				return getRayleighModeDbm();

			case RICE_SIGNAL_DBM:
				return getRiceSignalDbm();

			case CELL_CERTAINTY:
				return getCellCertainty();

			case CELL_MODE_AND_CERTAINTY:
				return getCellModeAndCertainty();

			case MODE_FIXED_POINT_SPEC:
				return getModeFixedPointSpec();

			case CERTAINTY_FIXED_POINT_SPEC:
				return getCertaintyFixedPointSpec();

			case DEPRECATED_BSSID:
				return getDeprecatedBssid();

			case MAC_ADDRESS:
				// The primitive is auto-boxed into a Long. It is returned even when the presence
				// bit is clear, in which case it is the stored number, 0 after clear().
				return getMacAddress();

			case DEPRECATED_VALUE:
				return getDeprecatedValue();

			case DEPRECATED_OBSERVATION_COUNT:
				return getDeprecatedObservationCount();

			case DEBUG_RSSI:
				return getDebugRssi();

			case DEBUG_POINTS:
				return getDebugPoints();

			case DEBUG_LOCATION:
				return getDebugLocation();

			case MOMENTS:
				return getMoments();

		}
		// Reached only if a constant were added to ApRssiMapField without a case here, because
		// every current constant returns above.
		throw new IllegalStateException();
	}

	@Override
	public boolean isSet(ApRssiMapField field) {
		if (field == null) {
			throw new IllegalArgumentException();
		}

		switch (field) {
			case COORDINATE_FRAME:
				return isSetCoordinateFrame();
			case RAYLEIGH_MODE_DBM:
				return isSetRayleighModeDbm();
			case RICE_SIGNAL_DBM:
				return isSetRiceSignalDbm();
			case CELL_CERTAINTY:
				return isSetCellCertainty();
			case CELL_MODE_AND_CERTAINTY:
				return isSetCellModeAndCertainty();
			case MODE_FIXED_POINT_SPEC:
				return isSetModeFixedPointSpec();
			case CERTAINTY_FIXED_POINT_SPEC:
				return isSetCertaintyFixedPointSpec();
			case DEPRECATED_BSSID:
				return isSetDeprecatedBssid();
			case MAC_ADDRESS:				
				return isSetMacAddress();
				

			case DEPRECATED_VALUE:
				return isSetDeprecatedValue();
			case DEPRECATED_OBSERVATION_COUNT:
				return isSetDeprecatedObservationCount();
			case DEBUG_RSSI:
				return isSetDebugRssi();
			case DEBUG_POINTS:
				return isSetDebugPoints();
			case DEBUG_LOCATION:
				return isSetDebugLocation();
			case MOMENTS:
				return isSetMoments();
		}
		throw new IllegalStateException();
	}

	@Override
	public boolean equals(Object that) {
		if (that == null)
			return false;
		if (that instanceof ApRssiMap)
			return this.deepEquals((ApRssiMap) that);
		return false;
	}

	/**
	 * Walks every field in declaration order and stops at the first difference. For each reference
	 * field, being set on one side and unset on the other counts as unequal, and two unset fields
	 * count as equal.
	 */
	public boolean deepEquals(ApRssiMap that) {
		if (that == null)
			return false;

		boolean this_present_coordinateFrame = true && this.isSetCoordinateFrame();
		boolean that_present_coordinateFrame = true && that.isSetCoordinateFrame();
		// This check handles the case where exactly one side has the field; the value comparison
		// below runs only when both sides have it.
		if (this_present_coordinateFrame || that_present_coordinateFrame) {
			if (!(this_present_coordinateFrame && that_present_coordinateFrame))
				return false;
			// coordinateFrame uses its own deepEquals(), the two FixedPointSpec fields use
			// equals(FixedPointSpec), and every list uses List.equals(), which compares elements in order.
			if (!this.coordinateFrame.deepEquals(that.coordinateFrame))
				return false;
		}

		boolean this_present_rayleighModeDbm = true && this.isSetRayleighModeDbm();
		boolean that_present_rayleighModeDbm = true && that.isSetRayleighModeDbm();
		if (this_present_rayleighModeDbm || that_present_rayleighModeDbm) {
			if (!(this_present_rayleighModeDbm && that_present_rayleighModeDbm))
				return false;
			if (!this.rayleighModeDbm.equals(that.rayleighModeDbm))
				return false;
		}

		boolean this_present_riceSignalDbm = true && this.isSetRiceSignalDbm();
		boolean that_present_riceSignalDbm = true && that.isSetRiceSignalDbm();
		if (this_present_riceSignalDbm || that_present_riceSignalDbm) {
			if (!(this_present_riceSignalDbm && that_present_riceSignalDbm))
				return false;
			if (!this.riceSignalDbm.equals(that.riceSignalDbm))
				return false;
		}

		boolean this_present_cellCertainty = true && this.isSetCellCertainty();
		boolean that_present_cellCertainty = true && that.isSetCellCertainty();
		if (this_present_cellCertainty || that_present_cellCertainty) {
			if (!(this_present_cellCertainty && that_present_cellCertainty))
				return false;
			if (!this.cellCertainty.equals(that.cellCertainty))
				return false;
		}

		boolean this_present_cellModeAndCertainty = true && this.isSetCellModeAndCertainty();
		boolean that_present_cellModeAndCertainty = true && that.isSetCellModeAndCertainty();
		if (this_present_cellModeAndCertainty || that_present_cellModeAndCertainty) {
			if (!(this_present_cellModeAndCertainty && that_present_cellModeAndCertainty))
				return false;
			if (!this.cellModeAndCertainty.equals(that.cellModeAndCertainty))
				return false;
		}

		boolean this_present_modeFixedPointSpec = true && this.isSetModeFixedPointSpec();
		boolean that_present_modeFixedPointSpec = true && that.isSetModeFixedPointSpec();
		if (this_present_modeFixedPointSpec || that_present_modeFixedPointSpec) {
			if (!(this_present_modeFixedPointSpec && that_present_modeFixedPointSpec))
				return false;
			// The two FixedPointSpec fields are compared with equals(FixedPointSpec) rather than
			// deepEquals().
			if (!this.modeFixedPointSpec.equals(that.modeFixedPointSpec))
				return false;
		}

		boolean this_present_certaintyFixedPointSpec = true && this.isSetCertaintyFixedPointSpec();
		boolean that_present_certaintyFixedPointSpec = true && that.isSetCertaintyFixedPointSpec();
		if (this_present_certaintyFixedPointSpec || that_present_certaintyFixedPointSpec) {
			if (!(this_present_certaintyFixedPointSpec && that_present_certaintyFixedPointSpec))
				return false;
			if (!this.certaintyFixedPointSpec.equals(that.certaintyFixedPointSpec))
				return false;
		}

		boolean this_present_DEPRECATED_bssid = true && this.isSetDeprecatedBssid();
		boolean that_present_DEPRECATED_bssid = true && that.isSetDeprecatedBssid();
		if (this_present_DEPRECATED_bssid || that_present_DEPRECATED_bssid) {
			if (!(this_present_DEPRECATED_bssid && that_present_DEPRECATED_bssid))
				return false;
			if (!this.deprecatedBssid.equals(that.deprecatedBssid))
				return false;
		}

		// Both flags are fixed true, so the presence bit plays no part here. Two maps with unset
		// addresses but different stored numbers, such as 0 and 7, compare unequal.
		boolean this_present_macAddress = true;
		boolean that_present_macAddress = true;
		if (this_present_macAddress || that_present_macAddress) {
			if (!(this_present_macAddress && that_present_macAddress))
				return false;
			if (this.macAddress != that.macAddress)
				return false;
		}

		boolean this_present_DEPRECATED_value = true && this.isSetDeprecatedValue();
		boolean that_present_DEPRECATED_value = true && that.isSetDeprecatedValue();
		if (this_present_DEPRECATED_value || that_present_DEPRECATED_value) {
			if (!(this_present_DEPRECATED_value && that_present_DEPRECATED_value))
				return false;
			// List.equals compares sizes and then each RssiMapCell pairwise with its equals
			// method, so the order of elements matters.
			if (!this.deprecatedValue.equals(that.deprecatedValue))
				return false;
		}

		boolean this_present_DEPRECATED_observationCount = true && this.isSetDeprecatedObservationCount();
		boolean that_present_DEPRECATED_observationCount = true && that.isSetDeprecatedObservationCount();
		if (this_present_DEPRECATED_observationCount || that_present_DEPRECATED_observationCount) {
			if (!(this_present_DEPRECATED_observationCount && that_present_DEPRECATED_observationCount))
				return false;
			if (!this.deprecatedObservationCount.equals(that.deprecatedObservationCount))
				return false;
		}

		boolean this_present_debug_rssi = true && this.isSetDebugRssi();
		boolean that_present_debug_rssi = true && that.isSetDebugRssi();
		if (this_present_debug_rssi || that_present_debug_rssi) {
			if (!(this_present_debug_rssi && that_present_debug_rssi))
				return false;
			if (!this.debugRssi.equals(that.debugRssi))
				return false;
		}

		boolean this_present_debug_points = true && this.isSetDebugPoints();
		boolean that_present_debug_points = true && that.isSetDebugPoints();
		if (this_present_debug_points || that_present_debug_points) {
			if (!(this_present_debug_points && that_present_debug_points))
				return false;
			if (!this.debugPoints.equals(that.debugPoints))
				return false;
		}

		boolean this_present_debug_location = true && this.isSetDebugLocation();
		boolean that_present_debug_location = true && that.isSetDebugLocation();
		if (this_present_debug_location || that_present_debug_location) {
			if (!(this_present_debug_location && that_present_debug_location))
				return false;
			if (!this.debugLocation.equals(that.debugLocation))
				return false;
		}

		boolean this_present_moments = true && this.isSetMoments();
		boolean that_present_moments = true && that.isSetMoments();
		if (this_present_moments || that_present_moments) {
			if (!(this_present_moments && that_present_moments))
				return false;
			if (!this.moments.equals(that.moments))
				return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	@Override
	public int compareTo(ApRssiMap other) {
		// Instances of different runtime classes, such as a subclass, are ordered by class name
		// before any field is compared.
		if (!getClass().equals(other.getClass())) {
			return getClass().getName().compareTo(other.getClass().getName());
		}

		int lastComparison = 0;

		// Boolean ordering puts unset before set. If this map lacks coordinateFrame and other has
		// it, false.compareTo(true) gives a negative result and the method returns at once.
		lastComparison = Boolean.valueOf(isSetCoordinateFrame()).compareTo(other.isSetCoordinateFrame());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetCoordinateFrame()) {
			lastComparison = TBaseHelper.compareTo(this.coordinateFrame, other.coordinateFrame);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetRayleighModeDbm()).compareTo(other.isSetRayleighModeDbm());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetRayleighModeDbm()) {
			lastComparison = TBaseHelper.compareTo(this.rayleighModeDbm, other.rayleighModeDbm);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetRiceSignalDbm()).compareTo(other.isSetRiceSignalDbm());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetRiceSignalDbm()) {
			lastComparison = TBaseHelper.compareTo(this.riceSignalDbm, other.riceSignalDbm);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetCellCertainty()).compareTo(other.isSetCellCertainty());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetCellCertainty()) {
			lastComparison = TBaseHelper.compareTo(this.cellCertainty, other.cellCertainty);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}

		lastComparison = Boolean.valueOf(isSetCellModeAndCertainty()).compareTo(other.isSetCellModeAndCertainty());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetCellModeAndCertainty()) {
			lastComparison = TBaseHelper.compareTo(this.cellModeAndCertainty, other.cellModeAndCertainty);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}

		lastComparison = Boolean.valueOf(isSetModeFixedPointSpec()).compareTo(other.isSetModeFixedPointSpec());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetModeFixedPointSpec()) {
			lastComparison = TBaseHelper.compareTo(this.modeFixedPointSpec, other.modeFixedPointSpec);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}

		lastComparison = Boolean.valueOf(isSetCertaintyFixedPointSpec()).compareTo(other.isSetCertaintyFixedPointSpec());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetCertaintyFixedPointSpec()) {
			lastComparison = TBaseHelper.compareTo(this.certaintyFixedPointSpec, other.certaintyFixedPointSpec);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}

		lastComparison = Boolean.valueOf(isSetDeprecatedBssid()).compareTo(other.isSetDeprecatedBssid());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetDeprecatedBssid()) {
			lastComparison = TBaseHelper.compareTo(this.deprecatedBssid, other.deprecatedBssid);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		// Unlike deepEquals, this step does use the presence bit. If both addresses are unset,
		// their stored numbers are never compared, so maps that deepEquals calls unequal can still
		// compare as 0 here.
		lastComparison = Boolean.valueOf(isSetMacAddress()).compareTo(other.isSetMacAddress());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetMacAddress()) {
			lastComparison = TBaseHelper.compareTo(this.macAddress, other.macAddress);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}

		lastComparison = Boolean.valueOf(isSetDeprecatedValue()).compareTo(other.isSetDeprecatedValue());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetDeprecatedValue()) {
			lastComparison = TBaseHelper.compareTo(this.deprecatedValue, other.deprecatedValue);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetDeprecatedObservationCount()).compareTo(other.isSetDeprecatedObservationCount());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetDeprecatedObservationCount()) {
			lastComparison = TBaseHelper.compareTo(this.deprecatedObservationCount, other.deprecatedObservationCount);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetDebugRssi()).compareTo(other.isSetDebugRssi());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetDebugRssi()) {
			lastComparison = TBaseHelper.compareTo(this.debugRssi, other.debugRssi);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetDebugPoints()).compareTo(other.isSetDebugPoints());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetDebugPoints()) {
			lastComparison = TBaseHelper.compareTo(this.debugPoints, other.debugPoints);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetDebugLocation()).compareTo(other.isSetDebugLocation());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetDebugLocation()) {
			lastComparison = TBaseHelper.compareTo(this.debugLocation, other.debugLocation);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetMoments()).compareTo(other.isSetMoments());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetMoments()) {
			lastComparison = TBaseHelper.compareTo(this.moments, other.moments);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		return 0;
	}

	@Override
	public ApRssiMapField fieldForId(int fieldId) {
		return ApRssiMapField.findByThriftId(fieldId);
	}

	@Override
	public void read(TProtocol iprot) throws TException {
		TField field;
		iprot.readStructBegin();
		// Reads field headers until the STOP marker. Each iteration consumes exactly one field,
		// either parsed or skipped, then calls readFieldEnd.
		while (true) {
			field = iprot.readFieldBegin();
			if (field.type == TType.STOP) {
				break;
			}
			// Dispatches on the numeric ID, not the name, so a field renamed on the sending side
			// still lands in the right member.
			switch (field.id) {
				case 3: // COORDINATE_FRAME
					if (field.type == TType.STRUCT) {
						// A new struct is created before reading, so any frame already held is
						// replaced rather than merged.
						this.coordinateFrame = new BoundedCellCoordinateFrame();
						this.coordinateFrame.read(iprot);
					} else {
						// A type mismatch on a known ID is skipped. The field then keeps its
						// previous value, which is null on a new instance.
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 1: // RAYLEIGH_MODE_DBM
					if (field.type == TType.LIST) {
						{
							TList _list18 = iprot.readListBegin();
							// Pre-sizes the list from the element count in the list header. With a
							// count of 0 the loop does not run, and the field becomes an empty
							// list, not null, so it counts as set.
							this.rayleighModeDbm = new ArrayList<Double>(_list18.size);
							for (int _i19 = 0; _i19 < _list18.size; ++_i19) {
								double _elem20 = 0;
								_elem20 = iprot.readDouble();
								this.rayleighModeDbm.add(_elem20);
							}
							iprot.readListEnd();
						}
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 7: // RICE_SIGNAL_DBM
					if (field.type == TType.LIST) {
						{
							TList _list21 = iprot.readListBegin();
							this.riceSignalDbm = new ArrayList<Double>(_list21.size);
							for (int _i22 = 0; _i22 < _list21.size; ++_i22) {
								double _elem23 = 0;
								_elem23 = iprot.readDouble();
								this.riceSignalDbm.add(_elem23);
							}
							iprot.readListEnd();
						}
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 4: // CELL_CERTAINTY
					if (field.type == TType.LIST) {
						{
							TList _list24 = iprot.readListBegin();
							this.cellCertainty = new ArrayList<Double>(_list24.size);
							for (int _i25 = 0; _i25 < _list24.size; ++_i25) {
								double _elem26 = 0;
								_elem26 = iprot.readDouble();
								this.cellCertainty.add(_elem26);
							}
							iprot.readListEnd();
						}
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 13: // CELL_MODE_AND_CERTAINTY
					if (field.type == TType.LIST) {
						{
							TList _list27 = iprot.readListBegin();
							this.cellModeAndCertainty = new ArrayList<Short>(_list27.size);
							for (int _i28 = 0; _i28 < _list27.size; ++_i28) {
								short _elem29 = 0;
								// Each I16 is read as a primitive short and auto-boxed when it is
								// added.
								_elem29 = iprot.readI16();
								this.cellModeAndCertainty.add(_elem29);
							}
							iprot.readListEnd();
						}
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 14: // MODE_FIXED_POINT_SPEC
					if (field.type == TType.STRUCT) {
						this.modeFixedPointSpec = new FixedPointSpec();
						this.modeFixedPointSpec.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;

				case 15: // CERTAINTY_FIXED_POINT_SPEC
					if (field.type == TType.STRUCT) {
						this.certaintyFixedPointSpec = new FixedPointSpec();
						this.certaintyFixedPointSpec.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;

				case 2: // DEPRECATED_BSSID
					if (field.type == TType.STRING) {
						this.deprecatedBssid = iprot.readString();
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 6: // MAC_ADDRESS
					if (field.type == TType.I64) {
						// The value alone would not mark the field present, so the bit is set
						// right after decoding.
						this.macAddress = iprot.readI64();
						setMacAddressIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;

				case 5: // DEPRECATED_VALUE
					if (field.type == TType.LIST) {
						{
							TList _list30 = iprot.readListBegin();
							this.deprecatedValue = new ArrayList<RssiMapCell>(_list30.size);
							for (int _i31 = 0; _i31 < _list30.size; ++_i31) {
								RssiMapCell _elem32 = new RssiMapCell();
								_elem32.read(iprot);
								this.deprecatedValue.add(_elem32);
							}
							iprot.readListEnd();
						}
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;

				case 10: // DEPRECATED_OBSERVATION_COUNT
					if (field.type == TType.LIST) {
						{
							TList _list33 = iprot.readListBegin();
							this.deprecatedObservationCount = new ArrayList<Long>(_list33.size);
							for (int _i34 = 0; _i34 < _list33.size; ++_i34) {
								long _elem35 = 0;
								_elem35 = iprot.readI64();
								this.deprecatedObservationCount.add(_elem35);
							}
							iprot.readListEnd();
						}
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;

				case 8: // DEBUG_RSSI
					if (field.type == TType.LIST) {
						{
							// The outer header gives the number of inner lists; each inner list
							// brings its own header and count. An empty outer list yields an
							// empty, non-null debugRssi.
							TList _list36 = iprot.readListBegin();
							this.debugRssi = new ArrayList<List<Double>>(_list36.size);
							for (int _i37 = 0; _i37 < _list36.size; ++_i37) {
								List<Double> _elem38;
								{
									TList _list39 = iprot.readListBegin();
									_elem38 = new ArrayList<Double>(_list39.size);
									for (int _i40 = 0; _i40 < _list39.size; ++_i40) {
										double _elem41 = 0;
										_elem41 = iprot.readDouble();
										_elem38.add(_elem41);
									}
									iprot.readListEnd();
								}
								this.debugRssi.add(_elem38);
							}
							iprot.readListEnd();
						}
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;

				case 9: // DEBUG_POINTS
					if (field.type == TType.LIST) {
						{
							TList _list42 = iprot.readListBegin();
							this.debugPoints = new ArrayList<SurveyPoint>(_list42.size);
							for (int _i43 = 0; _i43 < _list42.size; ++_i43) {
								SurveyPoint _elem44 = new SurveyPoint();
								_elem44.read(iprot);
								this.debugPoints.add(_elem44);
							}
							iprot.readListEnd();
						}
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;

				case 11: // DEBUG_LOCATION
					if (field.type == TType.LIST) {
						{
							TList _list45 = iprot.readListBegin();
							this.debugLocation = new ArrayList<Point2d>(_list45.size);
							for (int _i46 = 0; _i46 < _list45.size; ++_i46) {
								Point2d _elem47 = new Point2d();
								_elem47.read(iprot);
								this.debugLocation.add(_elem47);
							}
							iprot.readListEnd();
						}
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;

				case 12: // MOMENTS
					if (field.type == TType.LIST) {
						{
							TList _list48 = iprot.readListBegin();
							this.moments = new ArrayList<ObservationStats>(_list48.size);
							for (int _i49 = 0; _i49 < _list48.size; ++_i49) {
								ObservationStats _elem50 = new ObservationStats();
								_elem50.read(iprot);
								this.moments.add(_elem50);
							}
							iprot.readListEnd();
						}
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;

				default:
					// IDs this class does not know are skipped with their declared type. That lets
					// data written with extra fields still load, with those fields dropped.
					TProtocolUtil.skip(iprot, field.type);
			}
			// Called after both the parsed and the skipped branches, so the protocol stays in step
			// with the field framing.
			iprot.readFieldEnd();
		}
		iprot.readStructEnd();

		// Runs after the whole struct is consumed. Since validate has no checks, any mix of
		// present and absent fields is accepted.
		validate();
	}

	@Override
	public void write(TProtocol oprot) throws TException {
		validate();

		oprot.writeStructBegin(STRUCT_DESC);
		
		if (this.rayleighModeDbm != null) {
			oprot.writeFieldBegin(RAYLEIGH_MODE_DBM_FIELD_DESC);
			{
				// The list header carries the element type and count, which read uses to size its
				// ArrayList and loop bound.
				oprot.writeListBegin(new TList(TType.DOUBLE, this.rayleighModeDbm.size()));
				for (double _iter51 : this.rayleighModeDbm) {
					oprot.writeDouble(_iter51);
				}
				oprot.writeListEnd();
			}
			oprot.writeFieldEnd();
		}
		if (this.deprecatedBssid != null) {
			if (isSetDeprecatedBssid()) {
				oprot.writeFieldBegin(DEPRECATED_BSSID_FIELD_DESC);
				oprot.writeString(this.deprecatedBssid);
				oprot.writeFieldEnd();
			}
		}
		if (this.coordinateFrame != null) {
			oprot.writeFieldBegin(COORDINATE_FRAME_FIELD_DESC);
			this.coordinateFrame.write(oprot);
			oprot.writeFieldEnd();
		}
		if (this.cellCertainty != null) {
			oprot.writeFieldBegin(CELL_CERTAINTY_FIELD_DESC);
			{
				oprot.writeListBegin(new TList(TType.DOUBLE, this.cellCertainty.size()));
				for (double _iter52 : this.cellCertainty) {
					oprot.writeDouble(_iter52);
				}
				oprot.writeListEnd();
			}
			oprot.writeFieldEnd();
		}
		if (this.deprecatedValue != null) {
			if (isSetDeprecatedValue()) {
				oprot.writeFieldBegin(DEPRECATED_VALUE_FIELD_DESC);
				{
					oprot.writeListBegin(new TList(TType.STRUCT, this.deprecatedValue.size()));
					for (RssiMapCell _iter53 : this.deprecatedValue) {
						_iter53.write(oprot);
					}
					oprot.writeListEnd();
				}
				oprot.writeFieldEnd();
			}
		}
		
        // Written every time, whatever the presence bit says. An unset address therefore goes on
        // the wire as its stored number, and the reader marks it set.
        oprot.writeFieldBegin(MAC_ADDRESS_FIELD_DESC);
        oprot.writeI64(this.macAddress);
        oprot.writeFieldEnd();		
		
		if (this.riceSignalDbm != null) {
			if (isSetRiceSignalDbm()) {
				oprot.writeFieldBegin(RICE_SIGNAL_DBM_FIELD_DESC);
				{
					oprot.writeListBegin(new TList(TType.DOUBLE, this.riceSignalDbm.size()));
					for (double _iter54 : this.riceSignalDbm) {
						oprot.writeDouble(_iter54);
					}
					oprot.writeListEnd();
				}
				oprot.writeFieldEnd();
			}
		}
		if (this.debugRssi != null) {
			if (isSetDebugRssi()) {
				oprot.writeFieldBegin(DEBUG_RSSI_FIELD_DESC);
				{
					oprot.writeListBegin(new TList(TType.LIST, this.debugRssi.size()));
					for (List<Double> _iter55 : this.debugRssi) {
						{
							oprot.writeListBegin(new TList(TType.DOUBLE, _iter55.size()));
							for (double _iter56 : _iter55) {
								oprot.writeDouble(_iter56);
							}
							oprot.writeListEnd();
						}
					}
					oprot.writeListEnd();
				}
				oprot.writeFieldEnd();
			}
		}
		if (this.debugPoints != null) {
			if (isSetDebugPoints()) {
				oprot.writeFieldBegin(DEBUG_POINTS_FIELD_DESC);
				{
					oprot.writeListBegin(new TList(TType.STRUCT, this.debugPoints.size()));
					for (SurveyPoint _iter57 : this.debugPoints) {
						_iter57.write(oprot);
					}
					oprot.writeListEnd();
				}
				oprot.writeFieldEnd();
			}
		}
		if (this.deprecatedObservationCount != null) {
			if (isSetDeprecatedObservationCount()) {
				oprot.writeFieldBegin(DEPRECATED_OBSERVATION_COUNT_FIELD_DESC);
				{
					oprot.writeListBegin(new TList(TType.I64, this.deprecatedObservationCount.size()));
					for (long _iter58 : this.deprecatedObservationCount) {
						oprot.writeI64(_iter58);
					}
					oprot.writeListEnd();
				}
				oprot.writeFieldEnd();
			}
		}
		if (this.debugLocation != null) {
			if (isSetDebugLocation()) {
				oprot.writeFieldBegin(DEBUG_LOCATION_FIELD_DESC);
				{
					oprot.writeListBegin(new TList(TType.STRUCT, this.debugLocation.size()));
					for (Point2d _iter59 : this.debugLocation) {
						_iter59.write(oprot);
					}
					oprot.writeListEnd();
				}
				oprot.writeFieldEnd();
			}
		}
		// DEFAULT-requirement fields such as moments are written only when non-null, just like the
		// OPTIONAL ones.
		if (this.moments != null) {
			oprot.writeFieldBegin(MOMENTS_FIELD_DESC);
			{
				oprot.writeListBegin(new TList(TType.STRUCT, this.moments.size()));
				for (ObservationStats _iter60 : this.moments) {
					_iter60.write(oprot);
				}
				oprot.writeListEnd();
			}
			oprot.writeFieldEnd();
		}
		if (this.cellModeAndCertainty != null) {
			oprot.writeFieldBegin(CELL_MODE_AND_CERTAINTY_FIELD_DESC);
			{
				oprot.writeListBegin(new TList(TType.I16, this.cellModeAndCertainty.size()));
				for (short _iter61 : this.cellModeAndCertainty) {
					oprot.writeI16(_iter61);
				}
				oprot.writeListEnd();
			}
			oprot.writeFieldEnd();
		}

		if (this.modeFixedPointSpec != null) {
			oprot.writeFieldBegin(MODE_FIXED_POINT_SPEC_FIELD_DESC);
			this.modeFixedPointSpec.write(oprot);
			oprot.writeFieldEnd();
		}

		if (this.certaintyFixedPointSpec != null) {
			oprot.writeFieldBegin(CERTAINTY_FIXED_POINT_SPEC_FIELD_DESC);
			this.certaintyFixedPointSpec.write(oprot);
			oprot.writeFieldEnd();
		}

		// The STOP marker ends the field sequence; read's loop breaks when it sees it.
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("ApRssiMap(");
		boolean first = true;

		sb.append("coordinateFrame:");
		if (this.coordinateFrame == null) {
			sb.append("null");
		} else {
			sb.append(this.coordinateFrame);
		}
		// first is false from here on, so every later field is preceded by ", ".
		first = false;
		if (!first) sb.append(", ");
		sb.append("rayleighModeDbm:");
		if (this.rayleighModeDbm == null) {
			sb.append("null");
		} else {
			sb.append(this.rayleighModeDbm);
		}
		first = false;
		// Inside this block riceSignalDbm is known to be non-null, so the "null" branch below
		// never runs; the same holds for the other presence-guarded blocks.
		if (isSetRiceSignalDbm()) {
			if (!first) sb.append(", ");
			sb.append("riceSignalDbm:");
			if (this.riceSignalDbm == null) {
				sb.append("null");
			} else {
				sb.append(this.riceSignalDbm);
			}
			first = false;
		}
		if (!first) sb.append(", ");
		sb.append("cellCertainty:");
		if (this.cellCertainty == null) {
			sb.append("null");
		} else {
			sb.append(this.cellCertainty);
		}
		first = false;
		
		if (!first) sb.append(", ");
		sb.append("cellModeAndCertainty:");
		if (this.cellModeAndCertainty == null) {
			sb.append("null");
		} else {
			sb.append(this.cellModeAndCertainty);
		}
		first = false;
		
		if (!first) sb.append(", ");
		sb.append("modeFixedPointSpec:");
		if (this.modeFixedPointSpec== null) {
			sb.append("null");
		} else {
			sb.append(this.modeFixedPointSpec);
		}
		first = false;
		
		
		if (!first) sb.append(", ");
		sb.append("certaintyFixedPointSpec:");
		if (this.certaintyFixedPointSpec== null) {
			sb.append("null");
		} else {
			sb.append(this.certaintyFixedPointSpec);
		}
		first = false;
		
		if (isSetDeprecatedBssid()) {
			if (!first) sb.append(", ");
			sb.append("DEPRECATED_bssid:");
			if (this.deprecatedBssid == null) {
				sb.append("null");
			} else {
				sb.append(this.deprecatedBssid);
			}
			first = false;
		}
		
		if (!first) sb.append(", ");
		sb.append("macAddress:");
		// Printed as a plain decimal long whether or not its presence bit is set.
		sb.append(this.macAddress);
		first = false;
		
		if (isSetDeprecatedValue()) {
			if (!first) sb.append(", ");
			sb.append("DEPRECATED_value:");
			if (this.deprecatedValue == null) {
				sb.append("null");
			} else {
				sb.append(this.deprecatedValue);
			}
			first = false;
		}
		if (isSetDeprecatedObservationCount()) {
			if (!first) sb.append(", ");
			sb.append("DEPRECATED_observationCount:");
			if (this.deprecatedObservationCount == null) {
				sb.append("null");
			} else {
				sb.append(this.deprecatedObservationCount);
			}
			first = false;
		}
		if (isSetDebugRssi()) {
			if (!first) sb.append(", ");
			sb.append("debug_rssi:");
			if (this.debugRssi == null) {
				sb.append("null");
			} else {
				sb.append(this.debugRssi);
			}
			first = false;
		}
		if (isSetDebugPoints()) {
			if (!first) sb.append(", ");
			sb.append("debug_points:");
			if (this.debugPoints == null) {
				sb.append("null");
			} else {
				sb.append(this.debugPoints);
			}
			first = false;
		}
		if (isSetDebugLocation()) {
			if (!first) sb.append(", ");
			sb.append("debug_location:");
			if (this.debugLocation == null) {
				sb.append("null");
			} else {
				sb.append(this.debugLocation);
			}
			first = false;
		}
		// moments is the last field and is always printed, followed by the closing parenthesis.
		if (!first) sb.append(", ");
		sb.append("moments:");
		if (this.moments == null) {
			sb.append("null");
		} else {
			sb.append(this.moments);
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Contains no checks, so every combination of set and unset fields is accepted. Both read and
	 * write call it, so a check added here would apply in both directions.
	 */
	public void validate() throws TException {

	}

	/**
	 * Links each field to its wire ID and wire name. The wire names keep their DEPRECATED_ and
	 * debug_ spellings, which differ from the Java member names.
	 */
	public enum ApRssiMapField implements TFieldIdEnum {
		COORDINATE_FRAME((short) 3, "coordinateFrame"),
		RAYLEIGH_MODE_DBM((short) 1, "rayleighModeDbm"),
		RICE_SIGNAL_DBM((short) 7, "riceSignalDbm"), 
		CELL_CERTAINTY((short) 4, "cellCertainty"),
		CELL_MODE_AND_CERTAINTY((short) 13, "cellModeAndCertainty"),
		MODE_FIXED_POINT_SPEC((short) 14, "modeFixedPointSpec"),
		CERTAINTY_FIXED_POINT_SPEC((short) 15, "certaintyFixedPointSpec"),
		DEPRECATED_BSSID((short) 2, "DEPRECATED_bssid"),
		MAC_ADDRESS((short) 6, "macAddress"),
		DEPRECATED_VALUE((short) 5, "DEPRECATED_value"),
		DEPRECATED_OBSERVATION_COUNT((short) 10, "DEPRECATED_observationCount"),
		DEBUG_RSSI((short) 8, "debug_rssi"),
		DEBUG_POINTS((short) 9, "debug_points"),
		DEBUG_LOCATION((short) 11, "debug_location"),
		MOMENTS((short) 12, "moments");

		/**
		 * Lookup from wire name to constant, filled once when the enum class initializes.
		 */
		private static final Map<String, ApRssiMapField> byName = new HashMap<String, ApRssiMapField>();

		static {
			// One entry per constant. Every wire name is distinct, so no put overwrites an earlier
			// one.
			for (ApRssiMapField field : EnumSet.allOf(ApRssiMapField.class)) {
				byName.put(field.getFieldName(), field);
			}
		}

		/**
		 * A switch from wire ID to constant. Every ID from 1 to 15 is used, and each must match
		 * the ID in the constant's declaration and in read.
		 */
		public static ApRssiMapField findByThriftId(int fieldId) {
			switch (fieldId) {
				case 3:
					return COORDINATE_FRAME;
				case 1:
					return RAYLEIGH_MODE_DBM;
				case 7:
					return RICE_SIGNAL_DBM;
				case 4:
					return CELL_CERTAINTY;
				case 13:
					return CELL_MODE_AND_CERTAINTY;
				case 14:
					return MODE_FIXED_POINT_SPEC;
				case 15:
					return CERTAINTY_FIXED_POINT_SPEC;
				case 2:
					return DEPRECATED_BSSID;
				case 6:					
					return MAC_ADDRESS;
					
				case 5:
					return DEPRECATED_VALUE;
				case 10:
					return DEPRECATED_OBSERVATION_COUNT;
				case 8:
					return DEBUG_RSSI;
				case 9:
					return DEBUG_POINTS;
				case 11:
					return DEBUG_LOCATION;
				case 12:
					return MOMENTS;
				default:
					// Unknown IDs yield null rather than an exception, so callers of fieldForId
					// must handle null.
					return null;
			}
		}

		/**
		 * The ID is stored as a short because Thrift field IDs are 16-bit on the wire.
		 */
		private final short thriftId;
		private final String fieldName;

		ApRssiMapField(short thriftId, String fieldName) {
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

	/**
	 * Describes each field's name, requirement level and value type for Thrift's reflection
	 * helpers.
	 */
	public static final Map<ApRssiMapField, FieldMetaData> metaDataMap;

	static {
		// An EnumMap keeps the entries in enum declaration order and allows only ApRssiMapField
		// keys.
		Map<ApRssiMapField, FieldMetaData> tmpMap = new EnumMap<ApRssiMapField, FieldMetaData>(ApRssiMapField.class);
		tmpMap.put(ApRssiMapField.COORDINATE_FRAME, new FieldMetaData("coordinateFrame", TFieldRequirementType.DEFAULT,
				new StructMetaData(TType.STRUCT, BoundedCellCoordinateFrame.class)));
		tmpMap.put(ApRssiMapField.RAYLEIGH_MODE_DBM, new FieldMetaData("rayleighModeDbm", TFieldRequirementType.DEFAULT,
				new ListMetaData(TType.LIST, new FieldValueMetaData(TType.DOUBLE))));
		// riceSignalDbm, DEPRECATED_bssid, DEPRECATED_value, DEPRECATED_observationCount and the
		// three debug lists are marked OPTIONAL. Every other field is DEFAULT. Neither level is
		// enforced here, since validate has no checks.
		tmpMap.put(ApRssiMapField.RICE_SIGNAL_DBM, new FieldMetaData("riceSignalDbm", TFieldRequirementType.OPTIONAL,
				new ListMetaData(TType.LIST, new FieldValueMetaData(TType.DOUBLE))));
		tmpMap.put(ApRssiMapField.CELL_CERTAINTY, new FieldMetaData("cellCertainty", TFieldRequirementType.DEFAULT,
				new ListMetaData(TType.LIST, new FieldValueMetaData(TType.DOUBLE))));
		tmpMap.put(ApRssiMapField.CELL_MODE_AND_CERTAINTY,
				new FieldMetaData("cellModeAndCertainty", TFieldRequirementType.DEFAULT,
						new ListMetaData(TType.LIST, new FieldValueMetaData(TType.I16))));
		
		tmpMap.put(ApRssiMapField.MODE_FIXED_POINT_SPEC,
				new FieldMetaData("modeFixedPointSpec", TFieldRequirementType.DEFAULT,
						new StructMetaData(TType.STRUCT, FixedPointSpec.class)));

		tmpMap.put(ApRssiMapField.CERTAINTY_FIXED_POINT_SPEC,
				new FieldMetaData("certaintyFixedPointSpec", TFieldRequirementType.DEFAULT,
						new StructMetaData(TType.STRUCT, FixedPointSpec.class)));

		tmpMap.put(ApRssiMapField.DEPRECATED_BSSID, new FieldMetaData("DEPRECATED_bssid", TFieldRequirementType.OPTIONAL,
				new FieldValueMetaData(TType.STRING)));
		
		tmpMap.put(ApRssiMapField.MAC_ADDRESS, new FieldMetaData("macAddress", TFieldRequirementType.DEFAULT,
				new FieldValueMetaData(TType.I64)));		
		
		tmpMap.put(ApRssiMapField.DEPRECATED_VALUE, new FieldMetaData("DEPRECATED_value", TFieldRequirementType.OPTIONAL,
				new ListMetaData(TType.LIST, new StructMetaData(TType.STRUCT, RssiMapCell.class))));
		tmpMap.put(ApRssiMapField.DEPRECATED_OBSERVATION_COUNT, new FieldMetaData("DEPRECATED_observationCount",
				TFieldRequirementType.OPTIONAL, new ListMetaData(TType.LIST, new FieldValueMetaData(TType.I64))));
		tmpMap.put(ApRssiMapField.DEBUG_RSSI, new FieldMetaData("debug_rssi", TFieldRequirementType.OPTIONAL,
				new ListMetaData(TType.LIST, new ListMetaData(TType.LIST, new FieldValueMetaData(TType.DOUBLE)))));
		tmpMap.put(ApRssiMapField.DEBUG_POINTS, new FieldMetaData("debug_points", TFieldRequirementType.OPTIONAL,
				new ListMetaData(TType.LIST, new StructMetaData(TType.STRUCT, SurveyPoint.class))));
		tmpMap.put(ApRssiMapField.DEBUG_LOCATION, new FieldMetaData("debug_location", TFieldRequirementType.OPTIONAL,
				new ListMetaData(TType.LIST, new StructMetaData(TType.STRUCT, Point2d.class))));
		tmpMap.put(ApRssiMapField.MOMENTS, new FieldMetaData("moments", TFieldRequirementType.DEFAULT,
				new ListMetaData(TType.LIST, new StructMetaData(TType.STRUCT, ObservationStats.class))));
		// Wrapped so that callers cannot change the published schema after initialization.
		metaDataMap = Collections.unmodifiableMap(tmpMap);
		// Registers the schema globally with Thrift under this class, so FieldMetaData lookups can
		// find it by class once the class has loaded.
		FieldMetaData.addStructMetaDataMap(ApRssiMap.class, metaDataMap);
	}

}
