package com.bradato.sdk.admin;

import com.bradato.sdk.esb.AbstractPlatformMessage;

/**
 * The base of the messages that administer a platform node, such as {@link Ping} and
 * {@link Shutdown}.
 */
public abstract class AdminMessage extends AbstractPlatformMessage {

  private static final long serialVersionUID = -3320775165339290254L;

  /**
   * Protected, so only subclasses create instances.
   */
  protected AdminMessage() {
  }
}
