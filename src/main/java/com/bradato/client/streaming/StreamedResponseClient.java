package com.bradato.client.streaming;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.BradatoIOException;
import com.bradato.sdk.BradatoRuntimeException;
import com.bradato.sdk.client.streaming.StreamingFacetResponse;
import com.bradato.sdk.client.streaming.StreamingQueryResponse;
import com.bradato.sdk.error.SearchClientError;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.facet.FacetBucket;
import com.bradato.sdk.search.facet.FacetResponse;
import com.bradato.util.BradatoLogger;
import com.bradato.util.HTTPUtils;
import com.bradato.util.MessageUtils;
import com.bradato.util.stream.HttpResponseStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A Streamed QueryResponse receiver
 *
 */
public class StreamedResponseClient implements StreamingQueryResponse  {
  private static final int FIFTEEN_SECONDS_IN_MILLIS = 15_000;
  /**
   * Each bind failure doubles the retry wait from 8 ms: 8, 16, 32, ..., 8192, then 16384 is capped
   * to 15000. The doubling steps add up to about 16 s, so the rest of the five minutes is spent in
   * 15 s waits.
   */
  private static final int START_SLEEP_TIME_MILLIS = 8;
  private static final int FIVE_MIN_IN_MILLIS = 300_000;
  private static final BradatoLogger log = BradatoLogger.getLogger(StreamedResponseClient.class);
  private static final PingHandler DEFAULT_PING_HANDLER = new DefaultPingHandler();
  private static final int BUFFER_SIZE = 16 * 1024;
  /**
   * Frame type codes. receive() reads each one as a single byte. OBJECT, EXCEPTION, QUERY_RESPONSE
   * and FACET_START frames are followed by a serialized payload; the other frames carry none.
   */
  public static final int OBJECT_FRAME = 1;
  public static final int DOCUMENT_START_FRAME = 2;
  public static final int FACET_START_FRAME = 3;
  public static final int QUERY_RESPONSE_FRAME = 4;
  public static final int EXCEPTION_FRAME = 5;
  public static final int PING_FRAME = 6;
  public static final int DOCUMENT_END_FRAME = 7;

  private final HttpResponseStream con;

  private final InputStream input;

  private final StreamingObjectSerializer ser=ObjectOutputSerializer.getInstance();

  private final StreamRequestInfo streamConfig;

  private final StreamResponse streamResponse;

  private final FacetIterable facetIterable = new FacetIterable();

  private QueryResponse response = null;

  private BradatoException exception = null;
  /**
   * Only a FACET_START_FRAME sets this, and FacetIterator.next() clears it.
   */
  FacetResponse nextFacet = null;

  private PingHandler pingHandler = DEFAULT_PING_HANDLER;


  private volatile boolean closed = false;

  /**
   * INIT waits for a section start frame. DOCUMENT and FACET are set by those frames, and the
   * *_ITER states mark that an iterator was handed out. DONE is set only by close().
   */
  static private enum State { INIT, DOCUMENT, DOCUMENT_ITER, FACET, FACET_ITER, DONE }
  private State state = State.INIT;


  /**
   * <p>
   * Creates a client reading frames from a locally supplied input stream.
   * </p>
   *
   * @param config the config
   * @param input the input
   */
  public StreamedResponseClient(StreamRequestInfo config, InputStream input) {
    // Without a connection, bytesRead() returns -1, so no feedback is added and cancel() does
    // nothing.
    this.streamConfig = config;
    this.streamResponse = null;
    this.input = input;
    this.con = null;
  }

  /**
   * <p>
   * This ctor is used from the method {@link #connect(StreamRequestInfo,StreamResponse)}.
   * </p>
   *
   * @param streamConfig the streamConfig
   * @param streamResponse the streamResponse
   * @param con the con
   */
  private StreamedResponseClient(StreamRequestInfo streamConfig, StreamResponse streamResponse, HttpResponseStream con) {
    this.streamConfig = streamConfig;
    this.streamResponse = streamResponse;
    this.con = con;
    // Buffered because every frame header is a one-byte read.
    this.input = new BufferedInputStream(con, BUFFER_SIZE);
  }

  public long bytesRead() {
    return con != null ? con.bytesRead():-1;
  }

  /**
   * <p>
   * Returns the PingHandler of this StreamedResponseClient.
   * </p>
   *
   * @return the PingHandler of this StreamedResponseClient. Is never null.
   */
  public PingHandler getPingHandler() {
    return pingHandler;
  }

  /**
   * <p>
   * Defines the PingHandler to use.
   * </p>
   *
   * @param value the handler to use, or null for the default handler.
   */
  public void setPingHandler(PingHandler value) {
    // Falling back to the default keeps pingHandler non-null, so receive() calls it without a
    // check.
    pingHandler = value != null  ? value : DEFAULT_PING_HANDLER;
  }

  /**
   * <p>
   * Returns the streamResponse. This is the message which was returned from the Platform on the POST side (may be <code>null</code>).
   * </p>
   *
   * @return the streamResponse. This is the message which was returned from the Platform on the POST side. May be <code>null</code>.
   * @see #cancel()
   */
  public StreamResponse getStreamResponse() {
    return streamResponse;
  }

  /**
   * <p>
   * Returns the streaming configuration which was used for the request.
   * </p>
   *
   * @return the streamConfig.
   */
  public StreamRequestInfo getStreamConfig() {
    return streamConfig;
  }


  @Override
  public synchronized Iterable<SearchDocument> getDocuments() throws IOException {
    try {
      initStream();
      // getDocuments and getDocumentIds share this state, so only one of them can be used per
      // document section.
      if (state != State.DOCUMENT) {
        if (state == State.DOCUMENT_ITER) {
          throw new IOException("Document Stream iterator cannot be requested twice");
        }
        throw new IOException("Document Stream not available: state=" + state);
      }
      state = State.DOCUMENT_ITER;
      return new StreamingIterator<SearchDocument>(SearchDocument.class, this);
    } catch (BradatoException e) {
      throw new BradatoIOException(SearchClientError.SEARCH_FAILED, e, "Streaming request failed");
    }
  }

  @Override
  public synchronized Iterable<String> getDocumentIds() throws IOException {

    try {
      initStream();
      if (state != State.DOCUMENT) {
        if (state == State.DOCUMENT_ITER) {
          throw new IOException("Document Stream iterator cannot be requested twice");
        }
        throw new IOException("Document Stream not available: state=" + state);
      }
      state = State.DOCUMENT_ITER;
      return new StreamingIterator<String>(String.class, this);
    } catch (BradatoException e) {
      throw new BradatoIOException(SearchClientError.SEARCH_FAILED, e, "Streaming request failed");
    }
  }

  @Override
  public synchronized Iterable<StreamingFacetResponse> getFacets() throws IOException {
    try {
      initStream();
      return facetIterable;
    } catch (BradatoException e) {
      throw new BradatoIOException(SearchClientError.SEARCH_FAILED, e, "Streaming request failed");
    }
  }

  @Override
  public synchronized QueryResponse getQueryResponse() throws IOException, BradatoException {
    // If an exception frame arrived or the stream dropped, initStream rethrows that error here.
    initStream();
    // The response exists only after the whole stream has been read and close() has moved the
    // state to DONE.
    if (state == State.DONE) {
      return response;
    }
    throw new IOException("Query Response not available: state=" + state);
  }

  public synchronized void initStream() throws BradatoException, IOException {
    // Only INIT reads a frame. A valid start is a control frame, for which receive() returns null.
    // A payload object arriving here is a protocol error.
    if (state == State.INIT) {
      Object result = receive();
      if (result != null) {
        throw new BradatoIOException(SearchClientError.STREAM_PROTOCOL_ERROR, "Received invalid starting frame: %s", result);
      }
    }
    // Once stored, the exception is rethrown on every later call.
    if (exception != null) {
      throw exception;
    }
  }

  protected Object receive() {
    try {
      while (true) {
        final int frameType = input.read();
        switch (frameType) {
        case EXCEPTION_FRAME:
          // The exception is stored rather than thrown, so every later caller gets it through
          // initStream.
          exception = (BradatoException) ser.deserialize(input);
          close();
          return null;
        case QUERY_RESPONSE_FRAME:
          response = (QueryResponse) ser.deserialize(input);
          // Feedback is added before close(), while the connection is still open.
          addFeedback(response);
          close();
          return null;
        case FACET_START_FRAME:
          state = State.FACET;
          nextFacet = (FacetResponse) ser.deserialize(input);
          return null;
        case DOCUMENT_START_FRAME:
          state = State.DOCUMENT;
          return null;
        case DOCUMENT_END_FRAME:
          // Returning to INIT makes the next initStream call read the following section's start
          // frame.
          state = State.INIT;
          return null;
        case OBJECT_FRAME:
          // This is the only frame that yields a value. The control frames return null.
          return ser.deserialize(input);
        case PING_FRAME:
          pingHandler.handlePing();
          // A ping carries no data, so the loop reads the next frame.
          continue;
        case -1:
          // The stream ended before its query response or exception frame: the connection dropped.
          exception = new BradatoException(SearchClientError.SEARCH_FAILED, "Stream ended before the query response");
          close();
          return null;
        default:
          // Unchecked, because receive() declares no checked exceptions.
          throw new BradatoRuntimeException(SearchClientError.STREAM_PROTOCOL_ERROR, "Received invalid frame header: %d", frameType);
        }
      }
    } catch (IOException e) {
      throw new BradatoRuntimeException(SearchClientError.SEARCH_FAILED, e, "IO Error while streaming");
    }
  }

  private void addFeedback(QueryResponse resp) {
    long bytesRead = bytesRead();
    if(bytesRead != -1) {
      resp.addFeedback("SearchClient", "streaming.bytes.read", Long.toString(bytesRead));
    }
  }

  public synchronized void close() throws IOException {
    if (!closed) {
      // close() moves the state to DONE first, and the closed flag makes repeated calls do
      // nothing.
      state = State.DONE;
      if (con != null)
        con.close();
      closed = true;
    }
  }

  @Override
  protected void finalize() throws Throwable {
    try {
      if (con != null)
        con.close();
    } finally {
      super.finalize();
    }
  }

  /**
   * <p>
   * {@inheritDoc}
   * </p>
   *
   * @see com.bradato.sdk.client.streaming.StreamingQueryResponse#cancel()
   */
  @Override
  public void cancel() throws IOException {
    log.trace("Cancel Client");
    if(con != null) {
      con.close();
    }
  }

  private class FacetIterable implements Iterable<StreamingFacetResponse> {
    private final AtomicBoolean started = new AtomicBoolean(false);
    @Override
    public Iterator<StreamingFacetResponse> iterator() {
      // Once the stream has ended, facets come back as an empty iterator instead of an error.
      if (state == State.DONE) {
        return new ArrayList<StreamingFacetResponse>().iterator();
      } else if (state == State.FACET) {
        // compareAndSet allows only one facet iterator per client.
        if (started.compareAndSet(false, true)) {
          return new FacetIterator();
        }
        throw new IllegalStateException("Facet iterator can only be requested once");
      }
      throw new IllegalStateException("Facets not available: state=" + state);
    }
  }

  private class FacetIterator implements Iterator<StreamingFacetResponse> {
    @Override public boolean hasNext() {
      // This is true only while a facet read from a FACET_START_FRAME has not yet been taken.
      return nextFacet != null;
    }
    @Override public StreamingFacetResponse next() {
      if (nextFacet != null) {
        StreamingFacetResponse facet = new Facet(nextFacet);
        nextFacet = null;
        return facet;
      }
      throw new NoSuchElementException();
    }
    @Override public void remove() {
      throw new UnsupportedOperationException();
    }
  }

  private class Facet implements StreamingFacetResponse {
    private final FacetResponse facet;
    private final AtomicBoolean started = new AtomicBoolean(false);

    public Facet(FacetResponse facet) {
      this.facet = facet;
    }

    @Override
    public FacetResponse getFacetResponse() {
      return facet;
    }

    @Override
    public Iterator<FacetBucket> iterator() {
      // Each facet hands out one bucket iterator, and doing so moves the client to FACET_ITER.
      if (started.compareAndSet(false, true)) {
        state = State.FACET_ITER;
        return new StreamingIterator<FacetBucket>(FacetBucket.class, StreamedResponseClient.this);
      }
      throw new IllegalStateException("FacetBucket iterator can only be requested once");
    }
  }

  /**
   * <p>
   * Connecting to the Platform with the given config.
   * </p>
   * On bind errors this method retries for up to {@value #FIVE_MIN_IN_MILLIS} milliseconds, doubling the wait between attempts up to {@value #FIFTEEN_SECONDS_IN_MILLIS} milliseconds.
   * @param clientWorkflow the name of the client workflow to use
   * @param queryEndpoint the endpoint for sending the query request
   * @param request the request and query to perform
   * @param streamConfig the desired streaming configurations
   * @return the new connection to the Platform started streaming as defined by streamConfig
   * @throws BradatoException on errors.
   */
  public final static StreamedResponseClient createStreamedResponseClient(String clientWorkflow, String queryEndpoint,
      QueryRequest request, StreamRequestInfo streamConfig) throws BradatoException {
    // The caller's request is changed: its workflow queue is replaced and the streaming config is
    // written into it before sending.
    request.setWorkflowQueue(new String[]{clientWorkflow});
    streamConfig.serializeIntoMessage(request);
    StreamResponse response = (StreamResponse) MessageUtils.send(request, queryEndpoint, false);
    return connect(streamConfig, response);
  }

  /**
   * <p>
   * Connecting to the Platform to receive the streamed data identified by streamResponse.
   * </p>
   * On bind errors this method retries for up to {@value #FIVE_MIN_IN_MILLIS} milliseconds, doubling the wait between attempts up to {@value #FIFTEEN_SECONDS_IN_MILLIS} milliseconds.
   * @param streamConfig the streaming configuration of the request
   * @param response the first response connecting to the Platform start streaming
   * @return the new connection to the Platform started streaming as defined by streamConfig
   * @throws BradatoException on errors.
   */
  public final static StreamedResponseClient connect(StreamRequestInfo streamConfig, StreamResponse response) throws BradatoException {
    HttpResponseStream con = connectWithRetry(response.getConnectUri());
    return new StreamedResponseClient(streamConfig, response, con);
  }

  private static HttpResponseStream connectWithRetry(URI uri) throws BradatoException {
    long elapsedMillis = 0;
    long sleepMillis = START_SLEEP_TIME_MILLIS;
    BradatoException handledException = null;
    long startMillis = System.currentTimeMillis();

    while (true) {
      try {
        return HTTPUtils.stream(uri.toString());
      } catch (BradatoException e) {
        //only retry on bind exceptions
        Throwable cause = e.getCause();
        handledException = e;
        // Only a BindException cause is retried. Any other failure is wrapped and thrown at once.
        if (cause instanceof BindException) {
          // Elapsed time is measured before the sleep, so the final wait can run past five minutes
          // by up to 15 s.
          elapsedMillis = System.currentTimeMillis() - startMillis;
          try {
            Thread.sleep(sleepMillis);
            log.debug("Could not allocate connection for known reasons sleeping : " + sleepMillis + " elapsed millis : " + elapsedMillis);
            sleepMillis = Math.min(sleepMillis * 2, FIFTEEN_SECONDS_IN_MILLIS);
          } catch (InterruptedException iex) {
            // The interrupt flag is restored, and the last bind failure is thrown.
            Thread.currentThread().interrupt();
            log.debug("Timed out wating for connection, throwing the original exception");
            throw handledException;
          }

          if (elapsedMillis < FIVE_MIN_IN_MILLIS) {
            continue;
          }

          log.debug("Timed out wating for connection, throwing the original exception");
          // The last bind failure is rethrown unwrapped, unlike the error for a non-bind failure.
          throw handledException;

        }
        log.debug("Unknown Excepetion while allocating connection");
        throw new BradatoException(SearchClientError.SEARCH_FAILED, e, "IO Error while establishing streaming connection");
      }
    }

  }


  /**
   * <p>
   * A handler to deal with Frames send from the Platform.
   * </p>
   * If no PingHandler is set, a default handler which only logs the ping is used.
   */
  public static interface PingHandler{
    /**
     * <p>
     * Need to deal with Pings (frames send between records).
     * </p>
     * @throws IOException on read errors.
     */
    void handlePing() throws IOException;
  }

  private final static class DefaultPingHandler implements PingHandler{
    /**
     * <p>
     * {@inheritDoc}
     * </p>
     * @see com.bradato.client.streaming.StreamedResponseClient.PingHandler#handlePing()
     */
    @Override
    public void handlePing() {
      //need to just continue listening.
      log.debug("heard a heart beat just continue listening");
    }
  }


}
