package com.bradato.sdk.esb;

import java.io.Serializable;

/**
 * A named class of messages, such as large documents, that the platform routes and bounds on its
 * own (see {@link MessageDomainManager}).
 */
public class MessageDomain implements Serializable {

  private static final long serialVersionUID = -2170566300826376622L;

  private final String name;
  private final MaxMessagesInFlight maxMessagesInFlight;

  public MessageDomain(final String name, final MaxMessagesInFlight maxMessagesInFlight) {
    this.name = name;
    // The bound counts per component; see MaxMessagesInFlight for what -1 and lower values mean.
    this.maxMessagesInFlight = maxMessagesInFlight;
  }

  public String getName() {
    return name;
  }

  public MaxMessagesInFlight getMaxMessagesInFlight() {
    return maxMessagesInFlight;
  }
}
