package com.daltato.util;

/** Helper class to consistently map phones to a set of colors. */
public final class PhoneColors {

  /** Colors we assign to the phones. */
  private static final int[] colorTable =
      {
        0xffff0000,
        0xff00ff00,
        0xff00ffff,
        0xffffff00,
        0xffff00ff,
        0xff888888
      };

  public static int colorFor(String phoneId) {
    // The same id always gets the same color. With six colors, different ids can share one.
    return colorTable[Math.abs(phoneId.hashCode() % colorTable.length)];
  }
}
