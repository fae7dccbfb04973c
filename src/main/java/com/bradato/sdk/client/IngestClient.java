package com.bradato.sdk.client;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.ingest.BulkUpdate;
import com.bradato.sdk.ingest.ContentPointer;
import com.bradato.sdk.ingest.IndexMessage;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.search.query.Query;

import java.io.Closeable;
import java.io.File;
import java.util.Collection;
import java.util.UUID;

/**
 * Client that feeds documents to the platform's ingest workflow, deletes and updates them, stores
 * their content, and tells when the platform has processed what it sent.
 */
public interface IngestClient extends Closeable {

  /**
   * @return the id that this client's messages, audit records and events carry
   */
  UUID getClientId();

  /**
   * Documents may wait to fill a batch. sendQueuedDocuments sends them before the batch is full,
   * and waitForCompletion tells when they were processed.
   */
  void feed(IngestDocument... docs) throws BradatoException;

  /**
   * Works like the array variant, for documents produced one at a time.
   */
  void feed(Iterable<IngestDocument> docs) throws BradatoException;

  /**
   * Sends an index message, such as a commit, as it is.
   */
  void sendIndexMessage(IndexMessage msg) throws BradatoException;

  /**
   * Deletes the documents with the given ids.
   */
  void delete(String... ids) throws BradatoException;

  /**
   * Works like the array variant.
   */
  void delete(Collection<String> ids) throws BradatoException;

  /**
   * Deletes the documents that the query finds in the given query workflow.
   */
  void deleteByQuery(String workflow, Query query) throws BradatoException;

  /**
   * Deletes the documents that the query, given as text in a query language, finds in the given
   * query workflow.
   */
  void deleteByQuery(String workflow, String queryString, String queryLanguage) throws BradatoException;

  /**
   * Applies the update's document to every document that its query finds.
   */
  void bulkUpdate(BulkUpdate message) throws BradatoException;

  /**
   * Starts a message group: the messages sent until {@link #endMessageGroup()} arrive as one group.
   */
  void startMessageGroup() throws BradatoException;

  /**
   * Ends the group started by startMessageGroup. The messages sent in between arrive as one group.
   */
  void endMessageGroup() throws BradatoException;

  /**
   * True between startMessageGroup and endMessageGroup.
   */
  boolean isMessageGroupInProgress();

  /**
   * Commits what was sent, in the given zones or in all of them when none is given.
   */
  void commit(String... zones) throws BradatoException;

  /**
   * Keeps content for a document field: small content in memory, larger content in the content
   * store.
   *
   * @return the pointer to use as the field value
   */
  ContentPointer put(String id, byte[] bytes) throws BradatoException;

  /**
   * The builder lets the content be read again, for example when a request is retried.
   */
  ContentPointer put(String id, InputStreamBuilder builder) throws BradatoException;

  /**
   * The content is read from the file.
   */
  ContentPointer put(String id, File f) throws BradatoException;

  /**
   * Waits, within the {@link #getWaitForCompletionTimeout() timeout}, until everything sent has
   * been processed.
   *
   * @return true when everything was processed
   */
  boolean waitForCompletion() throws BradatoException;

  /**
   * @param timeout the longest wait in milliseconds; zero or less waits with no limit
   * @return true when everything was processed
   */
  boolean waitForCompletion(long timeout) throws BradatoException;

  /**
   * Sends the documents that are waiting to fill a batch.
   */
  void sendQueuedDocuments() throws BradatoException;

  /**
   * Tells the audit that this client is still alive.
   */
  void clientHeartbeat() throws BradatoException;

  /**
   * @return true when everything sent has been processed
   */
  boolean isCompleted() throws BradatoException;

  /**
   * @param waitForCompletionTimeout the timeout of {@link #waitForCompletion()} in milliseconds
   */
  void setWaitForCompletionTimeout(long waitForCompletionTimeout);

  /**
   * In milliseconds. Used by the no-argument waitForCompletion.
   */
  long getWaitForCompletionTimeout();

  /**
   * @return the message domain of messages that no other domain applies to, or null
   */
  String getMessageDefaultDomain();

  /**
   * Pairs with getMessageDefaultDomain.
   */
  void setDefaultMessageDomain(String defaultDomain);
}
