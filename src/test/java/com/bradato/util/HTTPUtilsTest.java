/*
 * Exercises the HTTPUtils helpers for content length, last-modified time, byte and text GETs and
 * text POSTs, and MessageUtils domain routing and reply checks. A PlatformStub on a free base port
 * is started before each test and stopped after it. One test adds a bare JDK HttpServer to check
 * that 404 replies return their pooled connections. Failures are checked through assertError,
 * which expects a BradatoException with a given error code.
 */
package com.bradato.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradato.client.streaming.StreamRequestInfo;
import com.bradato.client.streaming.StreamResponse;
import com.bradato.client.streaming.StreamedResponseClient;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.admin.Ping;
import com.bradato.sdk.admin.PingResponse;
import com.bradato.sdk.error.KernelError;
import com.bradato.sdk.error.TransportError;
import com.bradato.sdk.esb.MessageDomainManager;
import com.bradato.sdk.ingest.Commit;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.stub.PlatformStub;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.http.entity.ContentType;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * HTTPUtils' helpers and MessageUtils against the platform stand-in.
 */
public class HTTPUtilsTest {

  private PlatformStub stub;
  private String uri;

  @Before
  public void start() throws Exception {
    stub = PlatformStub.start(PlatformStub.freeBaseport());
    uri = stub.getUri();
  }

  @After
  public void stop() {
    stub.stop();
  }

  @Test
  public void getsHeadsAndPosts() throws Exception {
    final QueryRequest req = new QueryRequest();
    // Adding stream request info makes the stub answer /query with a StreamResponse, whose connect
    // URI is the stream that the following calls read.
    new StreamRequestInfo().serializeIntoMessage(req);
    final String stream = ((StreamResponse) MessageUtils.send(req, uri + "/query")).getConnectUri().toString();
    final long length = HTTPUtils.getContentLength(stream);
    // The last-modified time only has to lie within five seconds of the local clock in either
    // direction.
    assertTrue(Math.abs(HTTPUtils.lastModified(stream) - System.currentTimeMillis()) < 5000);
    final byte[] frames = HTTPUtils.getAsBytes(stream);
    // The length reported before the read must equal the number of bytes read, and the first byte
    // must be the query-response frame marker.
    assertEquals(length, frames.length);
    assertEquals(StreamedResponseClient.QUERY_RESPONSE_FRAME, frames[0]);
    // Reading the same stream a second time fails with NOT_FOUND.
    assertError(KernelError.NOT_FOUND, () -> HTTPUtils.getAsText(stream));

    // The Ping is posted as XML text with a text/xml content type, and the admin endpoint's
    // PingResponse names the sender "me" as its ping source URI.
    final String reply = HTTPUtils.postAndGetText(XMLSerializer.getInstance().serialize(new Ping("me")),
        uri + "/admin", ContentType.TEXT_XML);
    assertEquals("me", ((PingResponse) XMLSerializer.getInstance().deserialize(reply)).getPingSrcUri());
  }

  /**
   * The timeout turns a hang into a failure: if a 404 with a body kept its connection, the 129th
   * request would wait for a free one.
   */
  @Test(timeout = 20000)
  public void missesGiveTheirConnectionBack() throws Exception {
    // a server whose 404 carries a page, as most do
    final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Every path gets a 404 with a small HTML body; the length is declared before the body is
    // written, and closing the exchange completes each response.
    server.createContext("/", ex -> {
      final byte[] page = "<html>not here</html>".getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(404, page.length);
      ex.getResponseBody().write(page);
      ex.close();
    });
    server.start();
    try {
      // one more miss than the 128 pooled connections a host may hold
      for (int i = 0; i <= 128; i++) {
        assertError(KernelError.NOT_FOUND,
            () -> HTTPUtils.getAsText("http://127.0.0.1:" + server.getAddress().getPort() + "/nothing"));
      }
    } finally {
      // A delay of 0 stops the server without waiting for open exchanges.
      server.stop(0);
    }
  }

  @Test
  public void routesByDomainAndChecksReplies() throws Exception {
    final Commit commit = new Commit();
    // With message domain "A", resolve appends "--A" to the endpoint, so /doc becomes /doc--A.
    MessageDomainManager.instance.setMessageDomain(commit, "A");
    assertEquals(uri + "/doc--A", MessageUtils.resolve(commit, uri + "/doc"));
    // The third argument allows an empty reply, so this send returns null instead of failing.
    assertNull(MessageUtils.send(commit, uri + "/doc", true));
    // an empty reply is refused unless allowed
    assertError(TransportError.RECEIVE_ERROR, () -> MessageUtils.send(commit, uri + "/doc"));
    // the stand-in's ExceptionResponse comes back as its cause
    assertError(KernelError.UNDELIVERED_MESSAGE, () -> MessageUtils.send(new Ping("me"), uri + "/query"));
  }

  /**
   * Lets lambdas that throw the checked BradatoException be passed to assertError, which a
   * Runnable could not do.
   */
  private interface Call {
    void run() throws BradatoException;
  }

  /**
   * Passes only if the call throws a BradatoException whose error code equals code; a normal
   * return reaches fail, and any other exception type escapes and fails the test.
   */
  private static void assertError(final Object code, final Call call) {
    try {
      call.run();
      fail();
    } catch (final BradatoException e) {
      assertEquals(code, e.getErrorCode());
    }
  }
}
