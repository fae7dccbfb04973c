package com.bradato.sdk.security;

import com.bradato.sdk.esb.AbstractPlatformMessage;
import com.bradato.util.ObjectUtils;

/**
 * The answer to an {@link AuthenticationRequest}: the authenticated principal, or none when
 * authentication failed.
 */
public class AuthenticationResponse extends AbstractPlatformMessage {

  private static final long serialVersionUID = 6126409325843920455L;

  /**
   * Null when authentication failed.
   */
  private BradatoPrincipal principal;

  /**
   * @return the authenticated principal, or null
   */
  public BradatoPrincipal getPrincipal() {
    return principal;
  }

  public void setPrincipal(final BradatoPrincipal principal) {
    this.principal = principal;
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), principal);
  }

  @Override
  public boolean equals(final Object obj) {
    // The cast runs only after super.equals returned true, so it relies on that rejecting other
    // classes.
    return super.equals(obj) && ObjectUtils.equals(principal, ((AuthenticationResponse) obj).principal);
  }

  @Override
  public String toString() {
    return super.toString() + " principal=" + principal;
  }
}
