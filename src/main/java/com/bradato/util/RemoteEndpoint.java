/*
 * An immutable host and port pair that can be serialized and used as a map key; equals and
 * hashCode both use the port and the host, and a null host is allowed.
 */
package com.bradato.util;

import java.io.Serializable;

/**
 * A remote node's endpoint: its host and port.
 */
public final class RemoteEndpoint implements Serializable {

  private static final long serialVersionUID = 7014738431626409813L;

  private final String host;
  private final int port;

  public RemoteEndpoint(final String host, final int port) {
    this.host = host;
    this.port = port;
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof RemoteEndpoint)) {
      return false;
    }
    final RemoteEndpoint other = (RemoteEndpoint) obj;
    return port == other.port && ObjectUtils.equals(host, other.host);
  }

  @Override
  public int hashCode() {
    // The port is the seed: for port 80 and a null host the hash is 31 * 80 + 0 = 2480.
    return ObjectUtils.hashCode(port, host);
  }

  @Override
  public String toString() {
    return host + ":" + port;
  }
}
