package com.daltato.geo.magnetic;

import org.apache.thrift.TEnum;

/**
 * These integer values are what gets stored and sent, so they must not be renumbered. They start
 * at 1, and fromValue returns null for 0 or any other unlisted value.
 */
public enum WalkingState implements TEnum {
  WALKING(1),
  NOT_WALKING(2),
  UNSPECIFIED(3);

  private final int value;

  private WalkingState(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value.
   */
  @Override
  public int getValue() {
    return value;
  }

  /**
   * Find the enum type by its integer value.
   * @return null if the value is not found.
   */
  public static WalkingState fromValue(int value) {
    switch (value) {
      case 1:
        return WALKING;
      case 2:
        return NOT_WALKING;
      case 3:
        return UNSPECIFIED;
      default:
        return null;
    }
  }
}
