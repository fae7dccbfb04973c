package com.bradato.sdk.client;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.ingest.ContentPointer;

/**
 * Client of the content store working in one namespace at a time: stores, reads and deletes
 * content by id.
 */
public interface ContentStoreClient {

  /**
   * Sets the namespace that the other calls work in.
   */
  void setNamespace(String namespace);

  /**
   * Stores the content that the builder opens under the id, replacing any content stored there.
   *
   * @return a pointer to the stored content
   */
  ContentPointer store(String id, InputStreamBuilder input) throws BradatoException;

  /**
   * @return a pointer to the content stored under the id, or null when there is none
   */
  ContentPointer retrieve(String id) throws BradatoException;

  /**
   * Works in the namespace set last by setNamespace.
   */
  void delete(String id) throws BradatoException;

  /**
   * Deletes all content of the namespace.
   */
  void deleteAll() throws BradatoException;

  /**
   * @return the number of items in the namespace
   */
  long getTotalRecords() throws BradatoException;

  /**
   * Tells whether the current namespace holds content under the id.
   */
  boolean contains(String id) throws BradatoException;
}
