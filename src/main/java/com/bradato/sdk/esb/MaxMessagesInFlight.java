package com.bradato.sdk.esb;

import java.io.Serializable;

/**
 * How many messages of a message domain each component may process at once: -1 means no bound,
 * and a value below -1 means the domain is not tracked for the component at all.
 */
public class MaxMessagesInFlight implements Serializable {

  private static final long serialVersionUID = 4471185350271624193L;

  private final int perComponent;

  /**
   * For example, 10 lets each component hold ten at once, -1 sets no bound and -2 stops tracking.
   */
  public MaxMessagesInFlight(final int perComponent) {
    this.perComponent = perComponent;
  }

  public int getPerComponent() {
    return perComponent;
  }
}
