package com.bradato.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This is the base class that implements atomic flow for variables. Subclasses provide atomic
 * access for specific variable types.
 */
public class SynchronizedVariable implements Executor {

  /** The lock. */
  protected final ReadWriteLock lock;

  /**
   * Instantiates a new synchronized variable.
   *
   * @param lock the lock to use
   */
  public SynchronizedVariable(ReadWriteLock lock) {
    this.lock = lock;
  }

  /**
   * Instantiates a new synchronized variable using a fair ReentrantReadWriteLock.
   */
  public SynchronizedVariable() {
    // Fair mode hands the lock out roughly in arrival order, so a steady stream of readers cannot
    // hold off writers indefinitely.
    this.lock = new ReentrantReadWriteLock(true);
  }

  /**
   * Get backing lock.
   *
   * @return the lock
   */
  public ReadWriteLock getLock() {
    return lock;
  }

  /**
   * Executes command atomically.
   *
   * @param command the command to execute
   */
  @Override
  public void execute(Runnable command) {
    // Thread.interrupted clears the flag. The command then never runs, and the interrupt surfaces
    // as an unchecked exception, because lock() below ignores interrupts.
    if (Thread.interrupted()) throw new RuntimeException(new InterruptedException());
    lock.writeLock().lock();
    try {
      command.run();
    } finally {
      lock.writeLock().unlock();
    }
  }
}
