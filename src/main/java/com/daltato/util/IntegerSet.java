package com.daltato.util;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * An efficient int set over a known int universe.
 * Implements basically a boolean array with a collection API that is useful over an integer
 * universe that's likely to be dense when iterating over the elements.
 */
public class IntegerSet extends AbstractSet<Integer> {

  private final boolean[] seen;
  private final LinkedList<Integer> items;

  public IntegerSet(int universeSize) {
    seen = new boolean[universeSize];
    items = new LinkedList<Integer>();
  }

  @Override
  public boolean add(Integer i) {
    boolean added = false;
    // Negative values are ignored and return false. Values at or above universeSize throw
    // ArrayIndexOutOfBoundsException.
    if (i < 0) {
      // Pass
    } else if (!seen[i]) {
      seen[i] = true;
      // The list keeps insertion order for iteration and gives an O(1) size().
      items.add(i);
      added = true;
    } else {
      // Pass
    }
    return added;
  }

  @Override
  public boolean remove(Object i) {
    throw new UnsupportedOperationException("Easy to implement, but no need right now.");
  }

  @Override
  public void clear() {
    // Resets both structures so they stay consistent.
    Arrays.fill(seen, false);
    items.clear();
  }

  @Override
  public Iterator<Integer> iterator() {
    // Insertion order. contains() comes from AbstractSet and scans this list.
    return items.iterator();
  }

  @Override
  public int size() {
    return items.size();
  }

  @Override
  public boolean isEmpty() {
    return items.isEmpty();
  }
}
