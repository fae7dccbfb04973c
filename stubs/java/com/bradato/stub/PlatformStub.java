// Stands in for the search platform's HTTP receivers (document, query, message and admin
// receivers, and the streaming of query results), which cannot be had here.
package com.bradato.stub;

import com.bradato.client.MessageForwardingClient;
import com.bradato.client.streaming.ObjectOutputSerializer;
import com.bradato.client.streaming.StreamMode;
import com.bradato.client.streaming.StreamRequestInfo;
import com.bradato.client.streaming.StreamResponse;
import com.bradato.client.streaming.StreamedResponseClient;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.admin.Ping;
import com.bradato.sdk.admin.PingResponse;
import com.bradato.sdk.admin.Shutdown;
import com.bradato.sdk.error.KernelError;
import com.bradato.sdk.error.TransportError;
import com.bradato.sdk.esb.DefaultEndpoints;
import com.bradato.sdk.esb.ExceptionResponse;
import com.bradato.sdk.esb.MessageDomainManager;
import com.bradato.sdk.esb.MessageList;
import com.bradato.sdk.esb.PlatformMessage;
import com.bradato.sdk.esb.PropertiesMessage;
import com.bradato.sdk.schema.SchemaRequest;
import com.bradato.sdk.schema.SchemaResponse;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.SearchDocumentList;
import com.bradato.service.Platform;
import com.bradato.util.XMLSerializer;
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * A stand-in for the search platform: an HTTP server on loopback at the receiver port of a
 * baseport ({@code baseport + RECEIVER_PORT_OFFSET}) that reads and writes messages with the
 * SDK's {@link XMLSerializer}. It serves
 * <ul>
 * <li>{@code /doc} and {@code /documentReceiver} (also with a message domain, {@code /doc--A}):
 * documents, commits, optimizes, bulk updates and message groups, kept in a {@link StubIndex};</li>
 * <li>{@code /query} and {@code /queryReceiver}: query, schema and streaming requests; a streamed
 * result is served once at {@code /stream/<guid>} in the frames {@link StreamedResponseClient}
 * reads;</li>
 * <li>{@code /message}: a {@link MessageList} of a {@link PropertiesMessage} naming the component
 * ({@code documentReceiver}, {@code queryReceiver} or {@code admin}) and the message for it; a
 * synchronous one is answered with the component's reply;</li>
 * <li>{@code /admin}: {@link Ping} and {@link Shutdown}, which stops the stand-in;</li>
 * <li>{@code /content}: the {@link StubContentStore}.</li>
 * </ul>
 * Errors are answered with status 500 and an {@link ExceptionResponse}, unknown paths with 404.
 * When started with a user and password, requests must carry them as Basic auth.
 * <p>
 * Run {@link #main} to start it (baseport from the first argument, else {@link Platform}'s, i.e.
 * the {@code bradato.baseport} property; user and password from the properties
 * {@value #USER_PROPERTY} and {@value #PASSWORD_PROPERTY}; it also starts {@link StubServices},
 * so that clients find it through ZooKeeper), or {@link #start} it in-process.
 */
public final class PlatformStub {

  /** System property with the user name requests must carry; none when unset. */
  public static final String USER_PROPERTY = "bradato.stub.user";
  /** System property with the password requests must carry. */
  public static final String PASSWORD_PROPERTY = "bradato.stub.password";

  private static final XMLSerializer XS = XMLSerializer.getInstance();

  private final HttpServer server;
  private final StubIndex index = new StubIndex();
  private final StubContentStore contentStore = new StubContentStore();
  private final Map<String, Frames> streams = new ConcurrentHashMap<String, Frames>();
  private final CountDownLatch stopped = new CountDownLatch(1);

  private PlatformStub(final int baseport, final String user, final String password) throws IOException {
    final int port = DefaultEndpoints.getPort(baseport, DefaultEndpoints.Ports.RECEIVER_PORT_OFFSET);
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    final HttpContext ctx = server.createContext("/", this::handle);
    final HttpContext content = server.createContext(StubContentStore.PATH, contentStore);
    if (user != null) {
      final BasicAuthenticator auth = new BasicAuthenticator("bradato") {
        @Override
        public boolean checkCredentials(final String u, final String p) {
          return user.equals(u) && p.equals(password);
        }
      };
      ctx.setAuthenticator(auth);
      content.setAuthenticator(auth);
    }
  }

  /**
   * Starts a stand-in that accepts all requests.
   */
  public static PlatformStub start(final int baseport) throws IOException {
    return start(baseport, null, null);
  }

  /**
   * @param user the user name requests must carry, or null to accept all
   * @param password the password requests must carry
   */
  public static PlatformStub start(final int baseport, final String user, final String password) throws IOException {
    final PlatformStub stub = new PlatformStub(baseport, user, password);
    stub.server.start();
    return stub;
  }

  /**
   * @return a baseport whose receiver port is free now
   */
  public static int freeBaseport() throws IOException {
    try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      return s.getLocalPort() - DefaultEndpoints.Ports.RECEIVER_PORT_OFFSET.getOffset();
    }
  }

  public static void main(final String[] args) throws Exception {
    final int baseport = args.length > 0 ? Integer.parseInt(args[0]) : Platform.instance.baseport();
    final PlatformStub stub = start(baseport, System.getProperty(USER_PROPERTY), System.getProperty(PASSWORD_PROPERTY));
    try (StubServices services = StubServices.start(stub)) {
      System.out.println("Platform stand-in listening at " + stub.getUri() + ", ZooKeeper at "
          + services.getConnectString() + "; send it a Shutdown at /admin to stop");
      stub.stopped.await();
    }
  }

  /**
   * Stops serving; requests under way are given a second.
   */
  public void stop() {
    server.stop(1);
    stopped.countDown();
  }

  /**
   * @return the receiver port's root URI, e.g. {@code http://127.0.0.1:17001}
   */
  public String getUri() {
    return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
  }

  /**
   * @return the receiver port
   */
  public int getPort() {
    return server.getAddress().getPort();
  }

  public StubIndex getIndex() {
    return index;
  }

  private void handle(final HttpExchange ex) throws IOException {
    try {
      final String path = ex.getRequestURI().getPath().substring(1);
      final String receiver = MessageDomainManager.instance.parseUri(path)[1];
      if (path.startsWith("stream/")) {
        stream(ex, path.substring("stream/".length()));
      } else if (!receiver.matches("doc|documentReceiver|query|queryReceiver|message|admin")) {
        ex.sendResponseHeaders(404, -1);
      } else {
        final PlatformMessage msg = (PlatformMessage) XS.deserialize(ex.getRequestBody());
        reply(ex, 200, "message".equals(receiver) ? forward((MessageList) msg) : process(receiver, msg));
      }
    } catch (final Exception e) {
      reply(ex, 500, new ExceptionResponse(e));
    } finally {
      ex.close();
    }
  }

  private static void reply(final HttpExchange ex, final int status, final PlatformMessage body) throws IOException {
    if (body == null) {
      ex.sendResponseHeaders(status, -1);
      return;
    }
    final byte[] bytes = XS.serialize(body).getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
    ex.sendResponseHeaders(status, bytes.length);
    ex.getResponseBody().write(bytes);
  }

  /**
   * @return the component's reply when the list asks for a synchronous answer, else null
   */
  private PlatformMessage forward(final MessageList list) throws Exception {
    final Iterator<PlatformMessage> it = list.iterator();
    final PropertiesMessage props = (PropertiesMessage) it.next();
    PlatformMessage reply = null;
    while (it.hasNext()) {
      reply = process(props.getProperty(MessageForwardingClient.PROP_COMPONENT_NAME, (String) null), it.next());
    }
    return props.getProperty(MessageForwardingClient.PROP_SYNCHRONOUS, false) ? reply : null;
  }

  private PlatformMessage process(final String receiver, final PlatformMessage msg) throws Exception {
    switch (receiver) {
      case "doc":
      case DefaultEndpoints.LOCAL_DOCUMENT_RECEIVER:
        index.feed(msg);
        return null;
      case "query":
      case DefaultEndpoints.LOCAL_QUERY_RECEIVER:
        return query(msg);
      case "admin":
        return admin(msg);
      default:
        throw new BradatoException(TransportError.ENDPOINT_DOES_NOT_EXIST, "The stand-in has no component %s", receiver);
    }
  }

  private PlatformMessage query(final PlatformMessage msg) throws Exception {
    if (msg instanceof SchemaRequest) {
      final String name = ((SchemaRequest) msg).getSchemaName();
      final SchemaResponse resp = new SchemaResponse();
      resp.setClientId(msg.getClientId());
      resp.setSchema(index.getSchema(name == null ? "default" : name));
      return resp;
    }
    if (!(msg instanceof QueryRequest)) {
      throw new BradatoException(KernelError.UNDELIVERED_MESSAGE, "The query receiver does not take %s", msg);
    }
    final QueryRequest req = (QueryRequest) msg;
    final List<SearchDocument> hits = index.search(req.getQuery());
    final SearchDocumentList page = new SearchDocumentList();
    page.setNumberFound(hits.size());
    page.setOffset(req.getOffset());
    final QueryResponse resp = new QueryResponse(req);
    resp.setDocuments(page);
    final List<SearchDocument> rows = hits.subList(Math.min(req.getOffset(), hits.size()),
        Math.min(req.getOffset() + req.getRows(), hits.size()));
    if (!StreamRequestInfo.messageContainsStreamRequest(req)) {
      for (final SearchDocument doc : rows) {
        page.add(doc);
      }
      return resp;
    }
    // the page is written to a stream as frames: documents or ids, then the query response
    final StreamMode mode = new StreamRequestInfo(req).getDocumentMode();
    final ObjectOutputSerializer ser = ObjectOutputSerializer.getInstance();
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (mode != StreamMode.NONE) {
      out.write(StreamedResponseClient.DOCUMENT_START_FRAME);
      for (final SearchDocument doc : rows) {
        out.write(StreamedResponseClient.OBJECT_FRAME);
        ser.serialize(mode == StreamMode.ID ? StubIndex.idOf(doc) : doc, out);
      }
      out.write(StreamedResponseClient.DOCUMENT_END_FRAME);
    }
    out.write(StreamedResponseClient.QUERY_RESPONSE_FRAME);
    ser.serialize(resp, out);
    final StreamResponse sr = new StreamResponse();
    sr.setClientId(req.getClientId());
    sr.setGuid(UUID.randomUUID().toString());
    sr.setConnectUri(URI.create(getUri() + "/stream/" + sr.getGuid()));
    streams.put(sr.getGuid(), new Frames(out.toByteArray(), System.currentTimeMillis()));
    return sr;
  }

  /**
   * Serves a streamed result: a HEAD tells its length and time, a GET sends it and forgets it.
   */
  private void stream(final HttpExchange ex, final String guid) throws IOException {
    final boolean head = "HEAD".equals(ex.getRequestMethod());
    final Frames frames = head ? streams.get(guid) : streams.remove(guid);
    if (frames == null) {
      ex.sendResponseHeaders(404, -1);
      return;
    }
    ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
        ZonedDateTime.ofInstant(Instant.ofEpochMilli(frames.time), ZoneOffset.UTC)));
    if (head) {
      ex.getResponseHeaders().set("Content-Length", Integer.toString(frames.bytes.length));
      ex.sendResponseHeaders(200, -1);
      return;
    }
    ex.sendResponseHeaders(200, frames.bytes.length);
    ex.getResponseBody().write(frames.bytes);
  }

  /**
   * A streamed result waiting to be fetched, and when it was made.
   */
  private record Frames(byte[] bytes, long time) {
  }

  private PlatformMessage admin(final PlatformMessage msg) throws BradatoException {
    if (msg instanceof Ping) {
      final PingResponse resp = new PingResponse(((Ping) msg).getSourceUri(), getUri() + "/admin");
      resp.setApplicationName("platform stand-in");
      return resp;
    }
    if (msg instanceof Shutdown) {
      final long delay = ((Shutdown) msg).getDelay();
      final Thread t = new Thread(() -> {
        try {
          Thread.sleep(delay);
        } catch (final InterruptedException e) {
          Thread.currentThread().interrupt();
        }
        stop();
      }, "platform stand-in shutdown");
      t.start();
      return null;
    }
    throw new BradatoException(KernelError.UNDELIVERED_MESSAGE, "The admin receiver does not take %s", msg);
  }
}
