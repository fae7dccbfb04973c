package com.bradato.sdk.admin;

import com.bradato.util.ObjectUtils;

/**
 * Instructs a container to shut down.  The delay property is the
 * time that should be waited before shutting down.
 *
 */
public class Shutdown extends AdminMessage {

  /**
   * Zero unless set through the constructor or setter; this class fixes no unit and does not
   * reject negative values.
   */
  private long delay = 0L;

  public Shutdown() {}

  public Shutdown(long delayUntilShutdown) {
    this.delay = delayUntilShutdown;
  }


  /**
   * @return the delay
   */
  public long getDelay() {
    return delay;
  }



  /**
   * @param delay the delay to set
   */
  public void setDelay(long delay) {
    this.delay = delay;
  }

  @Override
  public int hashCode() {

    return ObjectUtils.hashCode(super.hashCode(), delay);
  }

  @Override
  public boolean equals(Object other) {
      // Needs equal superclass state as well as the same delay.
      if (other instanceof Shutdown && super.equals(other)) {
        return delay == ((Shutdown)other).delay;
      }
      return false;
    }

  @Override
  public String toString() {
    return "Shutdown:delay=" + delay;
  }
}
