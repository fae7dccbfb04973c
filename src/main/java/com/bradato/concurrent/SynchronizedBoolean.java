package com.bradato.concurrent;

import java.util.concurrent.locks.ReadWriteLock;

/**
 * Synchronized access to a boolean.<br>
 * <br>
 * All access to the boolean happens inside the locking mechanism of a ReadWriteLock.
 */
public class SynchronizedBoolean extends SynchronizedVariable implements Comparable<SynchronizedBoolean> {

  /** The value. */
  protected boolean value;

  /**
   * Instantiates a new synchronized boolean.
   *
   * @param initialValue the initial value
   */
  public SynchronizedBoolean(boolean initialValue) {
    // Uses the base class's own fair lock, so this value shares its lock with no other variable.
    super();
    value = initialValue;
  }

  /**
   * Instantiates a new synchronized boolean.
   *
   * @param initialValue the initial value
   * @param lock the lock to use
   */
  public SynchronizedBoolean(boolean initialValue, ReadWriteLock lock) {
    // A shared lock makes all variables on it update as one unit. It must let a holder of the
    // write lock take the write or read lock again, since swap and WaitableBoolean do that.
    super(lock);
    value = initialValue;
  }

  /**
   * Get the value.
   *
   * @return the value
   */
  public final boolean get() {
    lock.readLock().lock();
    try {
      return value;
    } finally {
      lock.readLock().unlock();
    }
  }

  /**
   * Sets the new value.
   *
   * @param newValue the new value
   * @return the old value
   */
  public boolean set(boolean newValue) {
    lock.writeLock().lock();
    try {
      boolean old = value;
      value = newValue;
      return old;
    } finally {
      lock.writeLock().unlock();
    }
  }

  /**
   * Sets the new value using compare and swap. Note that this ONLY happens if the current value is
   * equal to assumed.
   *
   * @param assumedValue the assumed value
   * @param newValue the new value
   * @return true, if set
   */
  public boolean commit(boolean assumedValue, boolean newValue) {
    lock.writeLock().lock();
    try {
      // The check and the write happen under one write lock, so no other writer can change the
      // value between them.
      boolean success = (assumedValue == value);
      if (success) {
        value = newValue;
      }
      return success;
    } finally {
      lock.writeLock().unlock();
    }
  }

  /**
   * Swaps the values of this and the other boolean. Both locks are taken in identity hash order.
   *
   * @param other the boolean to swap values with
   * @return the new value of this boolean
   */
  public boolean swap(SynchronizedBoolean other) {
    // Swapping with itself changes nothing, so no locks are taken beyond the read in get.
    if (other == this)
      return get();

    SynchronizedBoolean fst = this;
    SynchronizedBoolean snd = other;
    // Both locks are always taken in identity-hash order, so two threads swapping the same pair in
    // opposite directions take them in the same order.
    if (System.identityHashCode(fst) > System.identityHashCode(snd)) {
      fst = other;
      snd = this;
    }

    fst.lock.writeLock().lock();
    try {
      snd.lock.writeLock().lock();
      try {
        // get and set lock again while both write locks are held, which relies on the lock being
        // reentrant.
        boolean oldThis = fst.get();
        boolean oldOther = snd.set(oldThis);
        fst.set(oldOther);
        // Returns this object's new value, which is the other's old value, whichever of the two
        // ended up as fst.
        return get();
      } finally {
        snd.lock.writeLock().unlock();
      }
    } finally {
      fst.lock.writeLock().unlock();
    }
  }

  /**
   * Complement.
   *
   * @return the new value
   */
  public boolean complement() {
    lock.writeLock().lock();
    try {
      value = !value;
      return value;
    } finally {
      lock.writeLock().unlock();
    }
  }

  /**
   * And.
   *
   * @param b the b
   * @return the new value
   */
  public boolean and(boolean b) {
    lock.writeLock().lock();
    try {
      value &= b;
      return value;
    } finally {
      lock.writeLock().unlock();
    }
  }

  /**
   * Or.
   *
   * @param b the b
   * @return the new value
   */
  public boolean or(boolean b) {
    lock.writeLock().lock();
    try {
      value |= b;
      return value;
    } finally {
      lock.writeLock().unlock();
    }
  }

  /**
   * Xor.
   *
   * @param b the b
   * @return the new value
   */
  public boolean xor(boolean b) {
    lock.writeLock().lock();
    try {
      value ^= b;
      return value;
    } finally {
      lock.writeLock().unlock();
    }
  }

  /**
   * Compare to.
   *
   * @param other the other
   * @return zero if equal, positive if this is true and other false, otherwise negative
   */
  public int compareTo(boolean other) {
    boolean val = get();
    // Example: this true against false gives 1, false against true gives -1, so false sorts before
    // true.
    return (val == other) ? 0 : val ? 1 : -1;
  }

  /**
   * Compare to.
   *
   * @param other the other
   * @return zero if equal, positive if this is true and other false, otherwise negative
   */
  @Override
  public int compareTo(SynchronizedBoolean other) {
    // The other value is read under its own lock, then this one under this lock; the two reads are
    // not one atomic step.
    return compareTo(other.get());
  }

  /**
   * Equals.
   *
   * @param other the other
   * @return true, if successful
   */
  @Override
  public boolean equals(Object other) {
    if ((other != null) && (other instanceof SynchronizedBoolean)) {
      // Any SynchronizedBoolean, subclasses included, with the same current value is equal, and
      // the answer changes when either value changes.
      return (get() == ((SynchronizedBoolean)other).get());
    } else {
      return false;
    }
  }

  /**
   * Hash code.
   *
   * @return a fixed hash code for each of the two values
   */
  @Override
  public int hashCode() {
    // One constant per value keeps equal values hashing alike. The hash follows the value, so an
    // instance changed while in a hash-keyed collection is no longer found there.
    return get() ? 3412688 : 8319343;
  }

  /**
   * To string.
   *
   * @return the string
   */
  @Override
  public String toString() {
    return String.valueOf(get());
  }

}
