package com.daltato.util;

import com.google.common.base.Objects;
import com.google.common.collect.Sets;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A linked-list which shares its history with other linked lists.
 * 
 * Finding the best estimate is really finding the best estimate based on a particular observation
 * history.  Different observation histories imply different maps and we can't have both under our
 * current model of concrete maps.  Thankfully, we can keep track of it with a unique landmark id
 * label and do exactly the same thing to make sure the particles for a landmark belong correctly
 * to the observations used to track it.
 * 
 * As the particles are resampled, the observer history need to remain true to the particle.
 * Fortunately it's just a nested linked list that provides the observation history fresh for each
 * particle and we never actually need to modify a sub history, simply resample particles.
 * 
 * This is very similar to immutablelists, except that when we rightfully have to copy the history,
 * we don't end up copying dead weight.
 * 
 * Because this is immutable from an external API, a sharer must be careful not to accidentally make
 * these histories diverge while making assumptions based on a shared history. Specifically, any
 * clear/removeAll/etc. methods are off limits since people could quickly find themselves
 * depending on such methods.
 * 
 */
public class SharedHistoryList<E> implements Collection<E> {

  private int size = 0;

  private HistoryNode<E> head = null;

  public static <T> SharedHistoryList<T> create() {
    return new SharedHistoryList<T>();
  }

  /**
   * O(1) copy that shares every existing node. Later adds to either list prepend new nodes that
   * the other list never sees.
   */
  public SharedHistoryList<E> copy() {
    SharedHistoryList<E> result = new SharedHistoryList<E>();
    result.head = head;
    result.size = size;
    return result;
  }

  /** Iterates over the history in reverse order (most recent first). */
  @Override
  public HistoryIterator<E> iterator() {
    return new HistoryIterator<E>(head);
  }

  @Override
  public boolean add(E e) {
    // Prepends in O(1). Nodes are never changed, so lists that share this history are unaffected.
    HistoryNode<E> next = new HistoryNode<E>(e, head);
    head = next;
    ++size;
    return true;
  }

  @Override
  public boolean addAll(Collection<? extends E> c) {
    // add() always returns true, so this is true exactly when c is non-empty.
    boolean changed = false;
    for (E next : c) {
      changed |= add(next);
    }
    return changed;
  }

  @Override
  public void clear() {
    throw new UnsupportedOperationException("I'm not fully sure what this would mean yet, "
        + "so I'm leaving this unimplemented for now.");
  }

  @Override
  public boolean contains(Object o) {
    // Linear scan, newest first. Objects.equal lets o and elements be null.
    for (E val : this) {
      if (Objects.equal(o, val)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean containsAll(Collection<?> c) {
    // Stops as soon as every distinct element of c has been found in the history.
    Set<?> lookingFor = Sets.newHashSet(c);
    for (E val : this) {
      lookingFor.remove(val);
      if (lookingFor.isEmpty()) {
        return true;
      }
    }
    return lookingFor.isEmpty();
  }

  @Override
  public boolean isEmpty() {
    // Matches size() == 0, because every add creates a head node.
    return head == null;
  }

  @Override
  public boolean remove(Object o) {
    throw new UnsupportedOperationException("The point of sharing histories isn't to be removing "
        + "things. Worse, doing so would effectively be modifying the lists of other lists "
        + "that share history with this one.");
  }

  @Override
  public boolean removeAll(Collection<?> c) {
    throw new UnsupportedOperationException("@see SharedHistoryLinkedList#remove");
  }

  @Override
  public boolean retainAll(Collection<?> c) {
    throw new UnsupportedOperationException(
        "Interesting. Implement this if you need it in the future. It's most "
            + "likely a bad idea though, @see SharedHistoryLinkedList#remove");
  }

  @Override
  public int size() {
    return size;
  }

  /** Returns an array representing the history in insertion order (oldest first). */
  @Override
  public Object[] toArray() {
    // Oldest first, which is the reverse of iterator() order.
    final int N = size();
    Object[] result = new Object[N];
    fillReversed(result, N);
    return result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T[] toArray(T[] a) {
    int size = size();
    T[] r = a.length >= size ? a : (T[]) Array.newInstance(
        a.getClass().getComponentType(), size);
    fillReversed(r, size);
    // Follows the Collection contract: when the given array is larger, a null marks the end of the
    // elements.
    if (r.length > size) {
      r[size] = null;
    }
    return r;
  }

  /** Fills the given array with the iteration results in reverse order. */
  private <T> void fillReversed(T[] r, int count) {
    int k = 0;
    for (E val : this) {
      // Iteration yields c, b, a for three adds a, b, c. Writing from the back stores them as [a,
      // b, c].
      r[count - 1 - k] = (T) val;
      ++k;
    }
  }

  /** Iterates over the list from most recent to least recent. */
  public static class HistoryIterator<E> implements Iterator<E> {

    private HistoryNode<E> node;

    private HistoryIterator(HistoryNode<E> tail) {
      node = tail;
    }

    @Override
    public boolean hasNext() {
      return node != null;
    }

    @Override
    public E next() {
      if (!hasNext()) {
        throw new NoSuchElementException();
      }
      E result = node.value;
      node = node.prev;
      return result;
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException(
          "Really? As far as I know the only reason for SharedHistoryLinkedList "
              + "is shared histories as particles are resampled. Why would we remove anything?");
    }
  }

  /**
   * Immutable node. This is what makes sharing tails between lists possible.
   */
  private static class HistoryNode<E> {
    private final E value;
    private final HistoryNode<E> prev;

    private HistoryNode(E val, HistoryNode<E> prev) {
      this.value = val;
      this.prev = prev;
    }
  }
}
