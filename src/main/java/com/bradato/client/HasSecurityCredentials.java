package com.bradato.client;

import com.bradato.sdk.BradatoException;

/**
 * Interface for clients where credentials are required in transactions
 * rather than in the transport itself.
 *
 */
public interface HasSecurityCredentials {

  /**
   * Configure the credentials to send when connecting to the bradato platform.
   *
   * @param user the username
   * @param pass the password
   * @throws BradatoException if the credentials cannot be configured
   */
  void setConnectionCredentials(String user, String pass)
          throws BradatoException;

}
