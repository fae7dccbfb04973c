package com.bradato.concurrent;

import java.util.concurrent.locks.ReadWriteLock;

/**
 * Synchronised boolean wrapper with method that blocks until condition X is satisfied
 */
public class WaitableBoolean extends SynchronizedBoolean {

  /** The state change mutex. */
  private final Object stateChangeMutex = new Object();

  /**
   * Instantiates a new waitable boolean.
   *
   * @param initialValue the initial value
   */
  public WaitableBoolean(boolean initialValue) {
    // Gets the base class's fair lock.
    super(initialValue);
  }

  /**
   * Instantiates a new waitable boolean.
   *
   * @param initialValue the initial value
   * @param lock the lock to use
   */
  public WaitableBoolean(boolean initialValue, ReadWriteLock lock) {
    super(initialValue, lock);
  }

  /**
   * Equals.
   *
   * @param other the other
   * @return true, if successful
   */
  @Override
  public boolean equals(Object other) {
    return super.equals(other);
  }

  /**
   * Hash code.
   *
   * @return the int
   */
  @Override
  public int hashCode() {
    return super.hashCode();
  }

  @Override
  public boolean set(boolean newValue) {
    // The update and the notify happen under one write lock. A woken waiter then blocks on the
    // read lock until this method returns, so it sees the new value.
    lock.writeLock().lock();
    try {
      // super.set takes the write lock again, so the lock must be reentrant.
      boolean old = super.set(newValue);
      synchronized (stateChangeMutex) {
        // notifyAll wakes every waiter, and each one rechecks its own condition. Waiters are woken
        // even when the new value equals the old one.
        stateChangeMutex.notifyAll();
      }
      return old;
    } finally {
      lock.writeLock().unlock();
    }
  }

  @Override
  public boolean commit(boolean assumedValue, boolean newValue) {
    lock.writeLock().lock();
    try {
      boolean success = super.commit(assumedValue, newValue);
      // A failed compare and swap leaves the value unchanged, so no waiters are woken.
      if (success) {
        synchronized (stateChangeMutex) {
          stateChangeMutex.notifyAll();
        }
      }
      return success;
    } finally {
      lock.writeLock().unlock();
    }
  }

  /**
   * Complement.
   *
   * @return the new value
   */
  @Override
  public boolean complement() {
    lock.writeLock().lock();
    try {
      // complement always changes the value, so the notify is always for a real change.
      boolean newval = super.complement();
      synchronized (stateChangeMutex) {
        stateChangeMutex.notifyAll();
      }
      return newval;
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
  @Override
  public boolean and(boolean b) {
    lock.writeLock().lock();
    try {
      // and, or and xor notify even when the value stays the same, for example and(true) or
      // or(false). Waiters just check again.
      boolean newval = super.and(b);
      synchronized (stateChangeMutex) {
        stateChangeMutex.notifyAll();
      }
      return newval;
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
  @Override
  public boolean or(boolean b) {
    lock.writeLock().lock();
    try {
      boolean newval = super.or(b);
      synchronized (stateChangeMutex) {
        stateChangeMutex.notifyAll();
      }
      return newval;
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
  @Override
  public boolean xor(boolean b) {
    lock.writeLock().lock();
    try {
      boolean newval = super.xor(b);
      synchronized (stateChangeMutex) {
        stateChangeMutex.notifyAll();
      }
      return newval;
    } finally {
      lock.writeLock().unlock();
    }
  }

  /**
   * Utility method for waiting until value is false, then doing an action.<br>
   * <br>
   * Example usage:
   *
   * <pre>
   * <code>
   * flag.whenFalse(new Runnable() { public void run() { doSomething; } });
   * </code>
   * </pre>
   *
   * @param action optional runnable to be run once the state is false. May be set to null
   * @throws java.lang.InterruptedException if interrupted while waiting
   */
  public void whenFalse(Runnable action) throws InterruptedException {
    while (true) {
      // The condition is checked under the read lock. The action also runs under it, so the action
      // must not take this variable's write lock, because a ReentrantReadWriteLock cannot upgrade
      // a read lock to a write lock.
      lock.readLock().lock();
      try {
        if (!value) {
          if (null != action)
            action.run();
          return;
        }
      } finally {
        // The read lock must be released before waiting, or no writer could change the value and
        // notify.
        lock.readLock().unlock();
      }
      // The wait ends on any notify or after 5 seconds. Either way the loop checks again, so
      // unrelated wakeups do no harm.
      waitForChange();
    }
  }

  /**
   * Utility method for waiting until value is true, then doing an action.<br>
   * <br>
   * Example usage:
   *
   * <pre>
   * <code>
   * flag.whenTrue(new Runnable() { public void run() { doSomething; } });
   * </code>
   * </pre>
   *
   * @param action optional runnable to be run once the state is true. May be set to null
   * @throws java.lang.InterruptedException if interrupted while waiting
   */
  public void whenTrue(Runnable action) throws InterruptedException {
    while (true) {
      lock.readLock().lock();
      try {
        if (value) {
          if (null != action)
            action.run();
          return;
        }
      } finally {
        lock.readLock().unlock();
      }
      // Same loop as whenFalse, with the opposite condition.
      waitForChange();
    }
  }

  /**
   * Utility method for waiting until value is equal to c, then doing an action.<br>
   * <br>
   * Example usage:
   *
   * <pre>
   * <code>
   * flag.whenEqual(true, new Runnable() { public void run() { doSomething; } });
   * </code>
   * </pre>
   *
   * @param c Target boolean value for value to compare to
   * @param action optional runnable to be run once the state is equal to c. May be set to null
   * @throws java.lang.InterruptedException if interrupted while waiting
   */
  public void whenEqual(boolean c, Runnable action) throws InterruptedException {
    while (true) {
      lock.readLock().lock();
      try {
        // whenTrue and whenFalse are this method with c fixed.
        if (value == c) {
          if (null != action)
            action.run();
          return;
        }
      } finally {
        lock.readLock().unlock();
      }
      waitForChange();
    }
  }

  /**
   * Utility method for waiting until value is not equal to c, then doing an action.<br>
   * <br>
   * Example usage:
   *
   * <pre>
   * <code>
   * flag.whenNotEqual(true, new Runnable() { public void run() { doSomething; } });
   * </code>
   * </pre>
   *
   * @param c Target boolean value for value to compare to
   * @param action optional runnable to be run once the state is not equal to c. May be set to null
   * @throws java.lang.InterruptedException if interrupted while waiting
   */
  public void whenNotEqual(boolean c, Runnable action) throws InterruptedException {
    while (true) {
      lock.readLock().lock();
      try {
        // Same as whenEqual(!c, action).
        if (value != c) {
          if (null != action)
            action.run();
          return;
        }
      } finally {
        lock.readLock().unlock();
      }
      waitForChange();
    }
  }

  /**
   * Utility method to wait until the boolean has been changed, or at most five seconds. Will return
   * after the boolean is changed on any thread, so use with caution. Note that you should not set an
   * expectation of what state the object will be in after the method returns.
   *
   * @throws java.lang.InterruptedException if the wait is interrupted
   */
  public void waitForChange() throws InterruptedException {
    synchronized (stateChangeMutex) {
      // wait releases only stateChangeMutex, never the read/write lock, so callers must not hold
      // that lock here. The 5000 ms bound caps each sleep, and an interrupt propagates as
      // InterruptedException.
      stateChangeMutex.wait(5000);
    }
  }
}
