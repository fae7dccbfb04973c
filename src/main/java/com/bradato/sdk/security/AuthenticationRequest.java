package com.bradato.sdk.security;

import com.bradato.sdk.esb.AbstractPlatformMessage;
import com.bradato.util.ObjectUtils;

/**
 * Asks the platform to authenticate a user by name and password; it answers with an
 * {@link AuthenticationResponse}.
 */
public class AuthenticationRequest extends AbstractPlatformMessage {

  private static final long serialVersionUID = -4458290731651720329L;

  private String username;
  private String password;

  /**
   * @return the user name (the accessors keep the spelling their callers use)
   */
  public String getUername() {
    return username;
  }

  public void setUername(final String username) {
    this.username = username;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(final String password) {
    this.password = password;
  }

  @Override
  public int hashCode() {
    // The password is not hashed; equals still compares it, so equal requests hash alike.
    return ObjectUtils.hashCode(super.hashCode(), username);
  }

  @Override
  public boolean equals(final Object obj) {
    // The casts run only after super.equals returned true, so they rely on it rejecting objects of
    // other classes.
    return super.equals(obj) && ObjectUtils.equals(username, ((AuthenticationRequest) obj).username)
        && ObjectUtils.equals(password, ((AuthenticationRequest) obj).password);
  }

  /**
   * Leaves out the password.
   */
  @Override
  public String toString() {
    return super.toString() + " user=" + username;
  }
}
