package com.bradato.sdk.client.streaming;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.search.SearchDocument;

import java.io.IOException;

/**
 * The streamed answer to a query. Its parts are read in the order they arrive: the documents (or
 * their ids), then the facets, then the query response. Each iterable can be read once.
 */
public interface StreamingQueryResponse {

  /**
   * @return the documents found, when full documents were requested
   * @throws IOException when documents are not (or no longer) available, or reading fails
   */
  Iterable<SearchDocument> getDocuments() throws IOException;

  /**
   * @return the ids of the documents found, when ids were requested
   * @throws IOException when ids are not (or no longer) available, or reading fails
   */
  Iterable<String> getDocumentIds() throws IOException;

  /**
   * @return the facets, when facets were requested; empty once the stream has ended
   * @throws IOException when reading fails
   */
  Iterable<StreamingFacetResponse> getFacets() throws IOException;

  /**
   * @return the query response that ends the stream
   * @throws IOException when the stream has not reached it yet, or reading fails
   * @throws BradatoException when the platform sent an error instead
   */
  QueryResponse getQueryResponse() throws IOException, BradatoException;

  /**
   * Stops reading and closes the connection.
   */
  void cancel() throws IOException;
}
