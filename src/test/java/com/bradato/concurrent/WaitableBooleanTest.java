/*
 * Checks that WaitableBoolean.whenTrue and whenEqual block their threads until set changes the
 * value, then run the given action. It also checks that the wake-up comes from a notification
 * rather than from the wait timing out.
 */
package com.bradato.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class WaitableBooleanTest {

  @Test(timeout = 10000)
  public void waitersWakeAndRunTheirActionWhenTheValueIsSet() throws Exception {
    final WaitableBoolean flag = new WaitableBoolean(false);
    final CountDownLatch done = new CountDownLatch(2);
    // Each waiter counts the latch down once its condition holds.
    final Thread whenTrue = waiter(() -> flag.whenTrue(done::countDown));
    final Thread whenEqual = waiter(() -> flag.whenEqual(true, done::countDown));
    // both are blocked in waitForChange before the value changes
    while (whenTrue.getState() != Thread.State.TIMED_WAITING || whenEqual.getState() != Thread.State.TIMED_WAITING) {
      Thread.sleep(1);
    }
    // Neither action has run while the value is still false.
    assertEquals(2, done.getCount());
    flag.set(true);
    // well before the 5 s bound of waitForChange, so the notify woke them
    assertTrue(done.await(2, TimeUnit.SECONDS));
  }

  private interface Wait {
    void run() throws InterruptedException;
  }

  /**
   * Runs the wait on a daemon thread so a waiter that never wakes can't keep the JVM alive; an
   * interrupt restores the flag and ends the thread.
   */
  private static Thread waiter(final Wait wait) {
    final Thread t = new Thread(() -> {
      try {
        wait.run();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    });
    t.setDaemon(true);
    t.start();
    return t;
  }
}
