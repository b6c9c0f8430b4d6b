package com.daltato.labels;

/**
 * Interface for classes whose instances might return a "label" and "description" for themselves.
 */
public interface Labeled {
  /**
   * @return A label.
   */
  public String label();
  /**
   * @return A description.
   */
  public String description();

}
