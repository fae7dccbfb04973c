/*
 * Tests MessageForwardingClient against a PlatformStub started on a free baseport. Messages sent
 * to the receiver at baseport + 1 are routed to the stub's document and query receivers, and an
 * unknown endpoint fails. The stub rejects requests whose connection credentials don't match the
 * pair it was started with. A third test needs no server: it checks that concurrent calls to the
 * client's message sender for one client id and workflow queue all get the same counter object.
 * The server tests stop their stub in a finally block, so it is released even when an assertion
 * fails.
 */
package com.bradato.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bradato.platform.service.RemoteSearchClient;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.KernelError;
import com.bradato.sdk.error.TransportError;
import com.bradato.sdk.esb.DefaultEndpoints;
import com.bradato.sdk.esb.WorkflowQueue;
import com.bradato.sdk.ingest.Commit;
import com.bradato.sdk.ingest.DocumentList;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.stub.PlatformStub;
import com.bradato.transport.HttpClientTransport;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * Forwarding messages to the stand-in's components, and credentials the stand-in checks.
 */
public class MessageForwardingClientTest {

  @Test
  public void forwardsToComponents() throws Exception {
    final int baseport = PlatformStub.freeBaseport();
    final PlatformStub stub = PlatformStub.start(baseport);
    try {
      final MessageForwardingClient client = new MessageForwardingClient(
          DefaultEndpoints.getRemoteMessageReceiver("localhost", baseport + 1));
      final DocumentList docs = new DocumentList();
      docs.add(new IngestDocument("doc-1"));
      // The single document in the list is fetched back through the iterator, so the title is
      // added to the object the list holds.
      docs.iterator().next().addValue("title", "forwarded");
      client.sendAsyncMessage(DefaultEndpoints.LOCAL_DOCUMENT_RECEIVER, docs);
      // The assertions right after these asynchronous sends expect the stub to have recorded both
      // messages already.
      client.sendAsyncMessage(DefaultEndpoints.LOCAL_DOCUMENT_RECEIVER, new Commit());
      // The stub keeps one record per client id: the fed document id, plus both messages (the
      // document list and the commit), giving 2.
      assertEquals(List.of("doc-1"), stub.getIndex().getRecord(client.getClientId()).getDocumentIds());
      assertEquals(2, stub.getIndex().getRecord(client.getClientId()).getMessages().size());

      // sendMessage is synchronous and its reply is cast to QueryResponse; only doc-1 holds the
      // word, so one row.
      final QueryResponse resp = (QueryResponse) client.sendMessage(DefaultEndpoints.LOCAL_QUERY_RECEIVER,
          new QueryRequest("forwarded", null));
      assertEquals(1, resp.getTotalRows());
      try {
        // The stub has no receiver named indexer, so the send fails with ENDPOINT_DOES_NOT_EXIST.
        client.sendMessage("indexer", new Commit());
        fail();
      } catch (final BradatoException e) {
        assertEquals(TransportError.ENDPOINT_DOES_NOT_EXIST, e.getErrorCode());
      }
    } finally {
      stub.stop();
    }
  }

  @Test
  public void sendsTheCredentialsSet() throws Exception {
    final int baseport = PlatformStub.freeBaseport();
    // This stub accepts only requests carrying the user name and password given here.
    final PlatformStub stub = PlatformStub.start(baseport, "ann", "secret");
    final MessageForwardingClient client = new MessageForwardingClient(
        DefaultEndpoints.getRemoteMessageReceiver("localhost", baseport + 1));
    final RemoteSearchClient search = new RemoteSearchClient("localhost", baseport + 1, false);
    try {
      // No credentials are set yet, so the query is refused.
      assertUnauthorized(client);
      // A wrong password is refused just like missing credentials.
      client.setConnectionCredentials("ann", "wrong");
      assertUnauthorized(client);
      client.setConnectionCredentials("ann", "secret");
      client.sendMessage(DefaultEndpoints.LOCAL_QUERY_RECEIVER, new QueryRequest());
      // Clearing the credentials puts the client back to being refused.
      client.clearConnectionCredentials();
      assertUnauthorized(client);

      // RemoteSearchClient holds its own credentials for the same port; nothing was fed to this
      // stub, so zero rows.
      search.setConnectionCredentials("ann", "secret");
      assertEquals(0, search.search("anything").getTotalRows());
    } finally {
      // HttpClientTransport.instance() is shared across the JVM, so its client is reset with nulls
      // to keep this test's login out of later tests.
      HttpClientTransport.instance().resetClient(null, null);
      stub.stop();
    }
  }

  @Test
  public void threadsStartingOneClientShareItsMessageIdCounter() throws Exception {
    // Port 1 is never contacted, because asking the sender for counters needs no server.
    final AbstractReceiverClient.ClientMessageSender sender =
        new MessageForwardingClient(DefaultEndpoints.getRemoteMessageReceiver("localhost", 1)).getMessageSender();
    final WorkflowQueue wfq = new WorkflowQueue("ingest");
    for (int round = 0; round < 50; round++) {
      // A fresh client id each round means no counter exists yet for the key, so the eight threads
      // race to create it.
      final UUID clientId = UUID.randomUUID();
      // AtomicInteger keeps Object's equals, so the set counts distinct counter objects, not
      // distinct values.
      final Set<AtomicInteger> counters = ConcurrentHashMap.newKeySet();
      // The barrier releases all eight threads together to make first-time creation as concurrent
      // as possible, and the 50 rounds repeat the race.
      final CyclicBarrier start = new CyclicBarrier(8);
      final List<Thread> threads = new ArrayList<Thread>();
      for (int i = 0; i < 8; i++) {
        final Thread t = new Thread(() -> {
          try {
            start.await();
            counters.add(sender.getCounter(clientId, wfq));
          } catch (final Exception e) {
            throw new IllegalStateException(e);
          }
        });
        t.start();
        threads.add(t);
      }
      for (final Thread t : threads) {
        t.join();
      }
      // one counter for the client and workflow, so no two messages get the same id
      assertEquals(1, counters.size());
    }
  }

  /**
   * Sends an empty QueryRequest and passes only if it fails with KernelError.UNAUTHORIZED; success
   * or another error code fails the test.
   */
  private static void assertUnauthorized(final MessageForwardingClient client) {
    try {
      client.sendMessage(DefaultEndpoints.LOCAL_QUERY_RECEIVER, new QueryRequest());
      fail();
    } catch (final BradatoException e) {
      assertEquals(KernelError.UNAUTHORIZED, e.getErrorCode());
    }
  }
}
