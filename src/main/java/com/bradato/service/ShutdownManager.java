package com.bradato.service;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Closes the ZooKeeper connection when the JVM shuts down, so the services this JVM registered
 * disappear at once instead of when the session times out.
 */
public final class ShutdownManager {

  private static final AtomicBoolean initialized = new AtomicBoolean(false);

  private ShutdownManager() {
  }

  /**
   * Installs the shutdown hook; calls after the first do nothing.
   */
  public static void initialize() {
    // compareAndSet installs only one hook, even when first calls race.
    if (initialized.compareAndSet(false, true)) {
      // Shutdown hooks run on normal exit and on signals that let the JVM shut down, not on a
      // forced halt.
      Runtime.getRuntime().addShutdownHook(new Thread(CuratorHelper::shutdown, "ShutdownManager"));
    }
  }
}
