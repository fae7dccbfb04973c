package com.bradato.client;

import com.bradato.client.streaming.StreamMode;
import com.bradato.client.streaming.StreamRequestInfo;
import com.bradato.client.streaming.StreamResponse;
import com.bradato.client.streaming.StreamedResponseClient;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.SearchClient;
import com.bradato.sdk.client.streaming.StreamingQueryResponse;
import com.bradato.sdk.error.KernelError;
import com.bradato.sdk.error.PlatformError;
import com.bradato.sdk.error.SearchEngineError;
import com.bradato.sdk.esb.PlatformMessage;
import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaRequest;
import com.bradato.sdk.schema.SchemaResponse;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.SearchDocumentList;
import com.bradato.sdk.search.StreamingQueryRequest;
import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.util.MessageUtils;
import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;

import org.apache.commons.lang.Validate;

/**
 * Base class for the Core SearchClient implementation.
 *
 */
@com.bradato.util.SuppressWarnings("Nm")
public abstract class AbstractSearchClient implements SearchClient, HasSecurityCredentials {

  /** name of the workflow to send messages to */
  private String clientWorkflow = "search";

  /**
   * Returns null when no endpoint can be chosen; determineEndpoint turns that into a
   * BradatoException.
   */
  @VisibleForTesting
  public abstract String endpoint(final PlatformMessage pm);

  /**
   * @return true if SSL connections should be made
   */
  protected abstract boolean isSSL();

  /**
   * @return workflow to send messages to
   */
  @VisibleForTesting
  public String getClientWorkflow() {
    return this.clientWorkflow;
  }


  /**
   * Sets the workflow to send messages to.
   *
   * @param workflow the workflow to send messages to
   */
  public void setClientWorkflow(String workflow) {
    this.clientWorkflow = workflow;
  }

  /**
   * Queries the index for a given set of documents.
   *
   * @param query the query object to be sent(note: not the XML query packet)
   * @return the response object
   * @throws BradatoException the exception wrapping an error that occurred during processing
   */
  public QueryResponse search(final QueryRequest query) throws BradatoException {
    String ep = determineEndpoint(query);
    // true allows a null response, so the null check below can report an engine error instead of
    // failing inside the send.
    PlatformMessage pm = MessageUtils.send(query, ep, true);
    if (pm instanceof QueryResponse) {
      return (QueryResponse) pm;
    }
    if (pm == null) {
      throw new BradatoException(SearchEngineError.ENGINE_ERROR, "Null returned from Bradato engine");
    }
    throw new BradatoException(KernelError.CODE_ERROR, "Expected return message to be a QueryResponse: %s", pm);
  }

  private String determineEndpoint(final PlatformMessage pm) throws BradatoException {
    String ep = endpoint(pm);
    if (ep == null) {
      throw new BradatoException(PlatformError.CODE_ERROR, "No endpoint could be determined for query");
    }
    if (this.clientWorkflow != null) {
      // The client workflow is applied only when the message has no queue or an empty one; a null
      // clientWorkflow leaves the message untouched.
      if ((pm.getWorkflowQueue() == null) || (pm.getWorkflowQueue().size() == 0)) {
        pm.setWorkflowQueue(this.clientWorkflow);
      }
    }
    return ep;
  }

  /**
   * Retrieve a document from the index.
   *
   * @param documentId the ID of the document to get
   * @return the SearchDocument or null if no document with the provided ID is in the index.
   * @throws BradatoException the exception thrown if an error occurred getting the document
   */
  @Override
  public SearchDocument getDocumentById(final String documentId) throws BradatoException {
    QueryRequest req = new QueryRequest();
    req.setRows(1);
    // Exact phrase match on the ".id" field, limited to one row; any extra match beyond the first
    // is not returned.
    req.setQuery(new PhraseQuery(".id", documentId));
    QueryResponse resp = search(req);
    SearchDocumentList rslt = resp.getDocuments();

    if (rslt.size() > 0) {
      return rslt.get(0);
    }
    return null;
  }

  /**
   * A convenience method for submitting a simple query.
   *
   * @param query The query string.
   * @return The query response.
   * @throws BradatoException if an error occurs during the search
   */
  @Override
  public QueryResponse search(String query) throws BradatoException {
    QueryRequest req = new QueryRequest(query, "simple");
    return search(req);
  }


  /**
   * Fetches the schema response object.
   *
   * @return the schema response object.
   * @throws com.bradato.sdk.BradatoException wrapping the original error.
   */
  @VisibleForTesting
  public SchemaResponse fetchSchema() throws BradatoException {
    SchemaRequest req = new SchemaRequest();
    // The response is cast without a check, so an unexpected response type surfaces as
    // ClassCastException.
    return (SchemaResponse) MessageUtils.send(req, this.determineEndpoint(req));
  }

  /**
   * Sends a request to the server to fetch the schema for the given schema name.
   *
   * @param schemaName the name of the schema to fetch.
   * @return a SchemaResponse filled in with the schema.
   * @throws com.bradato.sdk.BradatoException wrapping the original error.
   */
  private SchemaResponse fetchSchema(final String schemaName) throws BradatoException {
    SchemaRequest req = new SchemaRequest(schemaName);
    return (SchemaResponse) MessageUtils.send(req, this.determineEndpoint(req));
  }

  /**
   * Fetches the default schema from the server.
   *
   * @return the default schema.
   * @throws BradatoException the exception thrown if an error occurs fetching the schema
   */
  public Schema getDefaultSchema() throws BradatoException {
    return fetchSchema().getSchema();
  }

  /**
   * Fetches a particular schema from the server.
   *
   * @param schemaName the name of the schema to fetch.
   * @return the schema.
   * @throws BradatoException the exception thrown if an error occurs fetching the schema.
   */
  public Schema getSchema(final String schemaName) throws BradatoException {
    return fetchSchema(schemaName).getSchema();
  }

  /**
   * @param req Request to send
   * @return A <code>StreamingQueryResponse</code> object which exposes streams for the responses,
   *     with a <code>QueryResponse</code> header and lists of <code>SearchDocument</code>s.
   * @throws BradatoException if an unexpected error occurred, such as a network timeout
   * @throws java.io.IOException if some initial IO error occurred when reading the header
   */
  @Override
  public StreamingQueryResponse search(final StreamingQueryRequest req) throws BradatoException, IOException {
    Validate.notNull(req.getQueryRequest(), "QueryRequest not specified on the StreamingQueryRequest");
    // Zero is allowed for the timeout, buffer size and ping frequency; only negative values are
    // rejected.
    Validate.isTrue(req.getConnectTimeout() >= 0, "Timeout needs to be non-negative, but was: ",
                    req.getConnectTimeout());
    Validate.isTrue(req.getBufferSize() >= 0, "Size needs to be non-negative, but was: ", req.getBufferSize());
    Validate.isTrue(req.getKeepAlivePingFrequency() >= 0, "Keep alive frequency needs to be non-negative, but was: ",
                    req.getKeepAlivePingFrequency());

    // Create a stream request info message describing the request
    StreamRequestInfo streamConfig = new StreamRequestInfo();
    streamConfig.setBufferSize(req.getBufferSize());
    streamConfig.setConnectTimeout(req.getConnectTimeout());
    streamConfig.setKeepAliveFrequency(req.getKeepAlivePingFrequency());
    streamConfig.setStreamFacets(req.isStreamFacets());
    streamConfig.setSSL(isSSL());

    // Any mode other than IDs or full documents, including modes added later, falls back to
    // streaming no documents.
    switch (req.getDocumentStreamingMode()) {
      case DOCUMENT_IDS_ONLY:
        streamConfig.setDocumentMode(StreamMode.ID);
        break;
      case FULL_DOCUMENTS:
        streamConfig.setDocumentMode(StreamMode.FULL);
        break;
      default:
        streamConfig.setDocumentMode(StreamMode.NONE);
        break;
    }

    // Send the query request with the streamRequestInfo embedded in the request
    String ep = this.determineEndpoint(req.getQueryRequest());

    // Must run after determineEndpoint and before the send, so the stream settings travel inside
    // the request that is actually sent.
    streamConfig.serializeIntoMessage(req.getQueryRequest());
    // false means a null reply is not accepted; the cast assumes the server answers a streaming
    // request with a StreamResponse.
    StreamResponse response = (StreamResponse) MessageUtils.send(req.getQueryRequest(), ep, false);

    // Initialize the stream of results
    StreamedResponseClient client = StreamedResponseClient.connect(streamConfig, response);
    // The header is read here, so initial IO errors are raised, with the client closed, before the
    // client is returned.
    try {
      client.initStream();
    } catch (IOException | BradatoException | RuntimeException e) {
      client.close();
      throw e;
    }

    return client;
  }

}
