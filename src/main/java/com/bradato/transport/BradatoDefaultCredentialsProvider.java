/*
 * Wraps a single user name and password as credentials for the Apache HTTP client.
 */
package com.bradato.transport;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.BasicCredentialsProvider;

/**
 * Gives one user name and password for every host.
 */
public class BradatoDefaultCredentialsProvider extends BasicCredentialsProvider {

  public BradatoDefaultCredentialsProvider(final String username, final String password) {
    // AuthScope.ANY matches any host, port and realm, so these credentials are offered to every
    // server.
    setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, password));
  }
}
