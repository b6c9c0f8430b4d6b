/*
 * Maps unsigned fixed point integers of a set bit width to doubles through a linear scale and
 * offset, and can rebuild the spec it was built from, which is also used in the range error
 * message.
 */
package com.daltato.util;

import com.daltato.geo.fixedpoint.FixedPointSpec;

public class FixedPointConverter {
  private final double scale;
  private final double offset;
  private final int bits;

  /* derived from scale */
  private final double inverseScale;

  public FixedPointConverter(double fixedToFloatScale, double fixedToFloatOffset, int bits) {
    this.scale = fixedToFloatScale;
    this.offset = fixedToFloatOffset;
    this.bits = bits;
    // A zero scale gives an inverse of 0 instead of infinity.
    this.inverseScale = fixedToFloatScale != 0 ? 1 / fixedToFloatScale : 0;
  }

  public FixedPointConverter(FixedPointSpec spec) {
    this(spec.fixedToFloatScale, spec.fixedToFloatOffset, spec.bits);
  }

  /** Converts a fixed point to a float. */
  public double toFloat(long fixedBits) {
    // Valid inputs run from 0 to 2^bits - 1; with bits = 8, 255 maps to 255 * scale + offset and
    // 256 throws.
    if (fixedBits >= (1L << bits) || fixedBits < 0) {
      throw new RuntimeException("You're doing it wrong."
          + "  You tried to convert " + fixedBits + " to a float, which is outside the range of "
          + toSpec());
    }
    return fixedBits * scale + offset;
  }

  public FixedPointSpec toSpec() {
    return new FixedPointSpec(scale, offset, bits);
  }
}
