package com.bradato.sdk.search;

import com.bradato.util.ObjectUtils;

import java.io.Serializable;

/**
 * A search whose results are streamed back over a connection of their own rather than in one
 * {@link QueryResponse}: the request, which documents to stream (none, their ids or the full
 * documents), whether to stream facets, and the connection's buffer size, connect timeout and
 * keep-alive ping frequency (0 for none).
 */
public class StreamingQueryRequest implements Serializable {

  private static final long serialVersionUID = 2165012750336648927L;

  /**
   * Which documents are streamed.
   */
  public enum DocumentStreamingMode {
    NONE, DOCUMENT_IDS_ONLY, FULL_DOCUMENTS
  }

  /** The connect timeout, in milliseconds, of a request that was given none. */
  public static final long DEFAULT_CONNECT_TIMEOUT = 60000L;

  /** The buffer size, in bytes, of a request that was given none. */
  public static final int DEFAULT_BUFFER_SIZE = 16384;

  private QueryRequest queryRequest;
  /**
   * Unless changed, full documents are streamed and facets are not.
   */
  private DocumentStreamingMode documentStreamingMode = DocumentStreamingMode.FULL_DOCUMENTS;
  private boolean streamFacets;
  private int bufferSize = DEFAULT_BUFFER_SIZE;
  private long connectTimeout = DEFAULT_CONNECT_TIMEOUT;
  /**
   * 0 means no keep-alive pings are sent.
   */
  private long keepAlivePingFrequency;

  /**
   * Leaves queryRequest null. It must be set before the request is of use.
   */
  public StreamingQueryRequest() {
  }

  /**
   * Streams the full documents of the request, without facets.
   */
  public StreamingQueryRequest(final QueryRequest queryRequest) {
    this.queryRequest = queryRequest;
  }

  public QueryRequest getQueryRequest() {
    return queryRequest;
  }

  public void setQueryRequest(final QueryRequest queryRequest) {
    this.queryRequest = queryRequest;
  }

  public DocumentStreamingMode getDocumentStreamingMode() {
    return documentStreamingMode;
  }

  public void setDocumentStreamingMode(final DocumentStreamingMode documentStreamingMode) {
    this.documentStreamingMode = documentStreamingMode;
  }

  public boolean isStreamFacets() {
    return streamFacets;
  }

  public void setStreamFacets(final boolean streamFacets) {
    this.streamFacets = streamFacets;
  }

  public int getBufferSize() {
    return bufferSize;
  }

  public void setBufferSize(final int bufferSize) {
    this.bufferSize = bufferSize;
  }

  public long getConnectTimeout() {
    return connectTimeout;
  }

  public void setConnectTimeout(final long connectTimeout) {
    this.connectTimeout = connectTimeout;
  }

  public long getKeepAlivePingFrequency() {
    return keepAlivePingFrequency;
  }

  public void setKeepAlivePingFrequency(final long keepAlivePingFrequency) {
    this.keepAlivePingFrequency = keepAlivePingFrequency;
  }

  @Override
  public int hashCode() {
    // Hashes only the mode and the request, a subset of the fields equals compares.
    return ObjectUtils.hashCode(documentStreamingMode.hashCode(), queryRequest);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof StreamingQueryRequest)) {
      return false;
    }
    final StreamingQueryRequest o = (StreamingQueryRequest) obj;
    // Every setting takes part in equality. Two requests for the same query with different buffer
    // sizes are therefore different.
    return ObjectUtils.equals(queryRequest, o.queryRequest) && documentStreamingMode == o.documentStreamingMode
        && streamFacets == o.streamFacets && bufferSize == o.bufferSize && connectTimeout == o.connectTimeout
        && keepAlivePingFrequency == o.keepAlivePingFrequency;
  }
}
