package com.bradato.sdk.admin;

/**
 * Instructs a container to shut down after the delay without waiting for the messages in
 * process to finish.
 */
public class ShutdownImmediately extends Shutdown {

  private static final long serialVersionUID = 5306010838227129447L;

  /**
   * The delay is whatever the no-argument constructor of Shutdown sets.
   */
  public ShutdownImmediately() {
  }

  public ShutdownImmediately(final long delayUntilShutdown) {
    super(delayUntilShutdown);
  }

  @Override
  public String toString() {
    // For example "ShutdownImmediately:delay=5000".
    return "ShutdownImmediately:delay=" + getDelay();
  }
}
