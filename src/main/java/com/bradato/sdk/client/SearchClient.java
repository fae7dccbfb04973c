package com.bradato.sdk.client;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.streaming.StreamingQueryResponse;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.StreamingQueryRequest;

import java.io.IOException;

/**
 * Searches the platform's index: a query answered at once, or a query whose results are streamed.
 */
public interface SearchClient {

  /**
   * @param query the query
   * @return the response with the documents found
   * @throws BradatoException when the query fails
   */
  QueryResponse search(QueryRequest query) throws BradatoException;

  /**
   * Runs a simple query.
   *
   * @param query the query text
   * @return the response with the documents found
   * @throws BradatoException when the query fails
   */
  QueryResponse search(String query) throws BradatoException;

  /**
   * @param documentId the document's id
   * @return the document, or null when the index has none with that id
   * @throws BradatoException when the query fails
   */
  SearchDocument getDocumentById(String documentId) throws BradatoException;

  /**
   * Starts a query whose documents, facets and response are read from a stream.
   *
   * @param request the query and what to stream
   * @return the streamed response, its header read
   * @throws BradatoException when the query fails
   * @throws IOException when the stream cannot be read
   */
  StreamingQueryResponse search(StreamingQueryRequest request) throws BradatoException, IOException;
}
