package com.daltato.util;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;

/** A list of elements that are lazily filled given an original estimate. */
public abstract class LazyList<T> {

  private final ArrayList<T> values;
  private final boolean[] computed;

  protected LazyList(int count, T initialReference) {
    values = Lists.newArrayListWithCapacity(count);
    computed = new boolean[count];
    for (int i = 0; i < count; i++) {
      // Fill the array with references to the same value.
      values.add(initialReference);
    }
  }

  /**
   * Copies the values of an existing LazyList. Afterwards no entry counts as computed, neither in
   * this list nor in the source list.
   */
  protected LazyList(LazyList<T> lazyCopyFrom) {
    // Shares element references with the source. Only the list itself is new.
    values = Lists.newArrayList(lazyCopyFrom.values);
    this.computed = new boolean[lazyCopyFrom.values.size()];
    Arrays.fill(lazyCopyFrom.computed, false);
  }

  /** Replaces the lazy list with a given item while marking it as computed. */
  public void set(int idx, T v) {
    // Marks the slot computed, so getOrCompute() will not overwrite this value later.
    values.set(idx, v);
    computed[idx] = true;
  }

  /** Fetch or compute the requested information for a given index. */
  public T getOrCompute(int idx) {
    // Each index is computed at most once until the computed flags are reset by a copy.
    if (!computed[idx]) {
      set(idx, compute(values.get(idx)));
    }
    return values.get(idx);
  }

  /**
   * Returns the stored value without triggering compute().
   */
  public T getRaw(int idx) {
    return values.get(idx);
  }

  /** Length of this List. */
  public int size() {
    return computed.length;
  }

  /** Compute the requested value given an original value. */
  protected abstract T compute(T value);

}
