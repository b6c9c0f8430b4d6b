package com.daltato.rssi;

import com.daltato.datarun.model.Point2d;
import com.daltato.geo.fixedpoint.ApRssiMap;
import com.daltato.geo.fixedpoint.RssiMapCell;
import com.daltato.navigation.GridFrame;
import com.daltato.util.FixedPointConverter;

/**
 * An RssiCell that stores the mode dBm and its certainty of one access point
 * for every cell of a grid.
 */
public class ApRssiCell implements RssiCell {

  /**
   * These index objects are mutable scratch reused by every evaluate call, so one instance must
   * not be evaluated concurrently.
   */
  private final GridFrame.ArrayDims index;
  private final GridFrame.LocalPoint localPoint;
  private final GridFrame.GridIndex gridIndex;
  private final float[] modeDbm;
  private final float[] certainty;

  /**
   * Decodes the cells of the input map.
   */
  public ApRssiCell(ApRssiMap map) {

    // Create an index manager for the input frame.
    GridFrame indexConverter = GridFrame.fromCameraFrame(map.coordinateFrame);
    this.index = new GridFrame.ArrayDims();
    this.index.rows = map.coordinateFrame.rows;
    this.index.cols = map.coordinateFrame.cols;
    this.localPoint = indexConverter.new LocalPoint(0.0, 0.0);
    this.gridIndex = indexConverter.new GridIndex(0, 0);

    // Allocate the output storage.
    this.modeDbm = new float[index.cellCount()];
    this.certainty = new float[index.cellCount()];

    // Plain float data takes precedence when present; packed data is used only otherwise.
    if (0 != map.getRayleighModeDbmSize())
      unpackPlain(map);
    else if (0 != map.getCellModeAndCertaintySize())
      unpackPacked(map);
    else
      throw new RuntimeException("Data missing from apRssiMap.getRayleighModeDbmSize and from cellModeAndCertainty");
  }

  /**
   * Decodes packed fixed point mode and certainty data from the map.
   */
  private void unpackPacked(ApRssiMap map) {
    if (map.getCellModeAndCertaintySize() != index.cellCount())
      throw new RuntimeException("Please check the thrift data being loaded. The rows * cols doesn't add up when compared to how much data it contains.");
    FixedPointConverter modeConverter = new FixedPointConverter(map.modeFixedPointSpec);
    FixedPointConverter certaintyConverter = new FixedPointConverter(map.certaintyFixedPointSpec);
    // Certainty sits in the low bits, mode directly above. With 6 certainty bits, certaintyMask is
    // 63 and the mode is (value >>> 6) & modeMask.
    int certaintyMask = (1 << certaintyConverter.toSpec().bits) - 1;
    int modeMask = (1 << modeConverter.toSpec().bits) - 1;
    for (int i = 0; i < index.cellCount(); ++i) {
      // The short is sign-extended to int before shifting; modeMask keeps only the mode bits.
      short packedValue = map.cellModeAndCertainty.get(i).shortValue();
      short modeBits = (short) ((packedValue >>> certaintyConverter.toSpec().bits) & modeMask);
      int certaintyBits = (packedValue & certaintyMask);
      this.modeDbm[i] = (float) modeConverter.toFloat(modeBits);
      this.certainty[i] = (float) certaintyConverter.toFloat(certaintyBits);
    }
  }

  /**
   * Decodes raw float mode and certainty data from the map.
   */
  private void unpackPlain(ApRssiMap map) {
    // Only lists that are present are size-checked.
    if ((null != map.cellCertainty && this.index.cellCount() != map.cellCertainty.size()) ||
        (null != map.rayleighModeDbm && this.index.cellCount() != map.rayleighModeDbm.size()) ||
        (null != map.riceSignalDbm && this.index.cellCount() != map.riceSignalDbm.size()))
      throw new RuntimeException("Please check the thrift data being loaded. The rows * cols doesn't add up when compared to how much data it contains.");
    for (int i = 0; i < this.index.cellCount(); ++i) {
      this.modeDbm[i] = map.rayleighModeDbm.get(i).floatValue();
    }
    // Without cellCertainty every certainty stays 0, so evaluate returns false for every cell.
    if (null != map.cellCertainty) {
      for (int i = 0; i < this.index.cellCount(); ++i)
        this.certainty[i] = map.cellCertainty.get(i).floatValue();
    }
  }

  /**
   * Writes the certainty and mode dBm of the cell containing the location.
   */
  @Override
  public boolean evaluate(Point2d loc, RssiMapCell output2) {

    // Input point within bounds?  Get the cell index.
    localPoint.setFromUniversal(loc);
    gridIndex.setFromLocal(localPoint);

    int cornerIdx = gridIndex.toFlatIndex(index);
    // -1 marks a location outside the grid.
    if (-1 == cornerIdx)
      return false;

    output2.cellCertainty = null == certainty ? 1 : certainty[cornerIdx];
    // A cell with no positive certainty reports no data, though cellCertainty is still written.
    if (output2.cellCertainty > 0) {
      output2.rayleighModeDbm = modeDbm[cornerIdx];
      return true;
    }
    return false;
  }

}
