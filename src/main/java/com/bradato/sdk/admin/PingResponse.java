/*
 * Carries the reply to a ping as an admin message: the URI the ping came from, the URI that
 * answered, and an application name that only its setter fills in. Equality and hashing extend the
 * base message's with all three fields, so two replies match only when the base state and every
 * field match.
 */
package com.bradato.sdk.admin;

import com.bradato.util.ObjectUtils;

/**
 * A ping response message. See Ping.
 */
public class PingResponse extends AdminMessage {

  private String pingSrcUri;
  private String pingResponseUri;
  private String applicationName;

  private PingResponse() {}

  public PingResponse(String pingSourceUri, String pingResponseUri) {
    this.pingSrcUri = pingSourceUri;
    this.pingResponseUri = pingResponseUri;
  }

  /**
   * The application name is left out of this text, although equals and hashCode use it.
   */
  @Override
  public String toString() {
    return String.format("[from: %s, to: %s, %s]",
        pingSrcUri,
        pingResponseUri,
        super.toString());
  }

  public String getPingSrcUri() {
    return pingSrcUri;
  }

  public void setPingSrcUri(String fromHost) {
    this.pingSrcUri = fromHost;
  }

  public String getPingResponseUri() {
    return pingResponseUri;
  }

  public void setPingResponseUri(String responseHost) {
    this.pingResponseUri = responseHost;
  }

  public String getApplicationName() {
    return applicationName;
  }

  public void setApplicationName(String applicationName) {
    this.applicationName = applicationName;
  }

  @Override
  public int hashCode() {
    int hash = super.hashCode();
    hash = ObjectUtils.hashCode(hash, pingSrcUri);
    hash = ObjectUtils.hashCode(hash, pingResponseUri);
    hash = ObjectUtils.hashCode(hash, applicationName);
    return hash;
  }

  @Override
  public boolean equals(Object other) {
    // The instanceof test rejects null and other types before the cast below.
    if (other instanceof PingResponse && super.equals(other)) {
      final PingResponse o = (PingResponse) other;
      return ObjectUtils.equals(pingSrcUri, o.pingSrcUri)
          && ObjectUtils.equals(pingResponseUri, o.pingResponseUri)
          && ObjectUtils.equals(applicationName, o.applicationName);
    }
    return false;
  }

}
