package com.bradato.sdk.security;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.ingest.IngestDocument;

/**
 * Feeds security information: documents with an access control list, and the principals (users
 * and groups) that the lists name.
 */
public interface SecurityFeeder {

  /**
   * Feeds a document with the given access control list attached.
   */
  void feed(IngestDocument doc, BradatoAcl acl) throws BradatoException;

  /**
   * Feeds a principal, adding or replacing it.
   */
  void feed(BradatoPrincipal principal) throws BradatoException;

  /**
   * Deletes the principal with the given key.
   */
  void deletePrincipal(BradatoPrincipalKey key) throws BradatoException;
}
