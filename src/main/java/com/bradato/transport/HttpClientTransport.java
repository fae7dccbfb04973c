package com.bradato.transport;

import com.bradato.util.HTTPUtils;

/**
 * The HTTP transport of the SDK's messages. Messages travel over {@link HTTPUtils}' pooled client,
 * which serves http and https alike; this class holds the credentials that client authenticates
 * with.
 */
public final class HttpClientTransport {

  private static final HttpClientTransport INSTANCE = new HttpClientTransport();

  private static volatile String username;
  private static volatile String password;

  private HttpClientTransport() {
  }

  public static HttpClientTransport instance() {
    return INSTANCE;
  }

  /**
   * @param ssl whether the transport is for https; one client serves both schemes, so both get the
   *          same instance
   */
  public static HttpClientTransport instance(final boolean ssl) {
    // The ssl flag makes no difference to the result.
    return INSTANCE;
  }

  /**
   * @return the user name messages are sent with, or null
   */
  public static String getUsername() {
    return username;
  }

  /**
   * @return the password messages are sent with, or null
   */
  public static String getPassword() {
    return password;
  }

  /**
   * Replaces the client's connections and credentials. Both null sends without credentials.
   */
  public void resetClient(final String user, final String pass) {
    // Concurrent resets apply one after the other, so the credentials provider matches the last
    // pair of fields stored.
    synchronized (HttpClientTransport.class) {
      username = user;
      password = pass;
      // If only one of user and pass is given, no credentials are sent, though the fields still
      // keep the given value.
      HTTPUtils.setCredentialsProvider(
          user == null || pass == null ? null : new BradatoDefaultCredentialsProvider(user, pass));
    }
  }
}
