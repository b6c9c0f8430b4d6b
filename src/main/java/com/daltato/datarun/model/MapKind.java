package com.daltato.datarun.model;

import org.apache.thrift.TEnum;

/**
 * The kind of a data run, stored in DataRunMetadata.runType and written by name to run_type.txt.
 * These integer values are what gets stored, so they must not be renumbered. findByValue returns
 * null for 0 or any other unlisted value.
 */
public enum MapKind implements TEnum {
  MAP(1),
  DEMO(2),
  OTHER(3);

  private final int value;

  private MapKind(int value) {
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
  public static MapKind findByValue(int value) {
    switch (value) {
      case 1:
        return MAP;
      case 2:
        return DEMO;
      case 3:
        return OTHER;
      default:
        return null;
    }
  }
}
