/*
 * Runs ContentFeeder end to end against a PlatformStub and the StubServices started on it, both
 * created once for the class and shared by every test. Each test builds its own feeder, sends
 * documents, principals, deletes, bulk updates or message groups, and checks the outcome in three
 * places: searches through the SearchClient that ServiceFactory hands out, the ClientRecord the
 * stub index keeps under the feeder's client id, and the audit events that StubServices gathers.
 * Search results only reflect what a commit has made visible, so the tests commit before
 * searching.
 */
package com.bradato.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.api.ContentStoreContentPointer;
import com.bradato.sdk.client.SearchClient;
import com.bradato.sdk.client.audit.AuditClientSummary;
import com.bradato.sdk.client.audit.AuditReaderApi;
import com.bradato.sdk.error.SearchEngineError;
import com.bradato.sdk.esb.GroupedMessageId;
import com.bradato.sdk.esb.PlatformMessage;
import com.bradato.sdk.event.SystemEvent;
import com.bradato.sdk.ingest.BulkUpdate;
import com.bradato.sdk.ingest.ByteArrayContentPointer;
import com.bradato.sdk.ingest.ContentPointer;
import com.bradato.sdk.ingest.DocumentList;
import com.bradato.sdk.ingest.DocumentMode;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.ingest.Optimize;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.query.BooleanNotQuery;
import com.bradato.sdk.search.query.QueryString;
import com.bradato.sdk.security.BradatoAcl;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.service.ServiceFactory;
import com.bradato.stub.ClientRecord;
import com.bradato.stub.PlatformStub;
import com.bradato.stub.StubIndex;
import com.bradato.stub.StubServices;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ContentFeeder against the platform stand-in, found through ServiceFactory.
 */
public class ContentFeederTest {

  /**
   * Shared by all tests; its index keeps one ClientRecord per feeder client id, which is why each
   * test looks up its own record by getClientId.
   */
  private static PlatformStub stub;
  private static StubServices services;

  @BeforeClass
  public static void start() throws Exception {
    // The stub must be running before StubServices.start, which takes it as its argument.
    stub = PlatformStub.start(PlatformStub.freeBaseport());
    services = StubServices.start(stub);
  }

  @AfterClass
  public static void stop() throws Exception {
    // Services are closed before the stub stops, the reverse of the order they were started in.
    services.close();
    stub.stop();
  }

  /**
   * Only a title is set, so the searches below match documents on their title words, or on fields
   * the feeder adds itself.
   */
  private static IngestDocument doc(final String id, final String title) {
    final IngestDocument doc = new IngestDocument(id);
    doc.addValue("title", title);
    return doc;
  }

  /**
   * Ids come back in the order of the search result, and the tests compare them as lists, so the
   * order counts; a search with no hits gives an empty list.
   */
  private static List<String> search(final String query) throws Exception {
    final List<String> ids = new ArrayList<String>();
    for (final SearchDocument d : ServiceFactory.getService(SearchClient.class).search(query).getDocuments()) {
      ids.add(StubIndex.idOf(d));
    }
    return ids;
  }

  /**
   * Scans the recorded messages in order and skips any that are not a DocumentList; the first
   * document with the given id wins, and null means none was sent.
   */
  private static IngestDocument sent(final ClientRecord rec, final String id) {
    for (final PlatformMessage m : rec.getMessages()) {
      if (m instanceof DocumentList) {
        for (final IngestDocument d : (DocumentList) m) {
          if (d.getId().equals(id)) {
            return d;
          }
        }
      }
    }
    return null;
  }

  @Test
  public void feedsCommitsDeletesUpdatesAndCloses() throws Exception {
    final ContentFeeder feeder = new ContentFeeder();
    feeder.addStaticField("source", "crawl");
    feeder.feed(doc("doc-1", "Red apples"), doc("doc-2", "Green apples"));
    final BradatoAcl acl = new BradatoAcl("readers");
    feeder.feed(doc("doc-3", "Blue plums"), acl);
    feeder.feed(new BradatoPrincipal("corp", "alice", "Alice", BradatoPrincipal.PrincipalType.USER));
    feeder.commit();
    assertTrue(feeder.waitForCompletion());
    // Only doc-1 and doc-2 have "apples" in their titles; doc-3 is "Blue plums".
    assertEquals(List.of("doc-1", "doc-2"), search("apples"));
    // the static field goes with every document, the principal's too
    assertEquals(List.of("doc-1", "doc-2", "doc-3", "corp:alice"), search("crawl"));
    final ClientRecord rec = stub.getIndex().getRecord(feeder.getClientId());
    assertEquals(acl, sent(rec, "doc-3").getAcl());
    assertEquals("Alice", sent(rec, "corp:alice").getPrincipal().getName());

    feeder.delete("doc-1");
    // doc-1 goes by id and doc-3 by a match on "plums", so "crawl" then finds only doc-2 and the
    // principal.
    feeder.deleteByQuery("search", "plums", null);
    feeder.commit();
    assertEquals(List.of("doc-2", "corp:alice"), search("crawl"));
    // A partial document with no id is what the bulk update applies to every match of "apples";
    // with doc-1 deleted, only doc-2 gains state "ripe".
    final IngestDocument ripe = new IngestDocument(null, DocumentMode.PARTIAL);
    ripe.addValue("state", "ripe");
    final BulkUpdate update = new BulkUpdate(ripe);
    update.setQuery(new QueryString("apples", null));
    feeder.bulkUpdate(update);
    feeder.optimize();
    feeder.commit();
    assertEquals(List.of("doc-2"), search("ripe"));
    // The optimize call reaches the platform as an Optimize message in the client's record.
    assertTrue(rec.getMessages().stream().anyMatch(m -> m instanceof Optimize));
    assertTrue(feeder.isCompleted());

    feeder.close();
    // After close, the stub no longer counts the client as active.
    assertFalse(rec.isActive());
  }

  @Test
  public void messageGroupArrivesAsOneGroupAndRefusesCommitsMeanwhile() throws Exception {
    final ContentFeeder feeder = new ContentFeeder();
    feeder.startMessageGroup();
    feeder.feed(doc("g-1", "grouped one"), doc("g-2", "grouped two"), doc("g-3", "grouped three"));
    // the stand-in holds the group's messages that arrived until its last one comes
    assertFalse(feeder.isCompleted());
    // A commit inside an open group must throw BradatoException and must leave the group open.
    try {
      feeder.commit();
      fail("commit inside a message group");
    } catch (final BradatoException e) {
      assertTrue(feeder.isMessageGroupInProgress());
    }
    feeder.endMessageGroup();
    // Once the group ends, the feeder reports completion.
    assertTrue(feeder.isCompleted());
    final ClientRecord rec = stub.getIndex().getRecord(feeder.getClientId());
    // The three documents arrive as a single group, in the order they were fed.
    assertEquals(1, rec.getGroups().size());
    assertEquals(List.of("g-1", "g-2", "g-3"), rec.getDocumentIds());
    feeder.commit();
    assertEquals(List.of("g-1", "g-2", "g-3"), search("grouped"));
    feeder.close();
  }

  @Test
  public void keepsSmallContentInlineAndReadsLargeContentBackFromTheStore() throws Exception {
    final ContentFeeder feeder = new ContentFeeder();
    // Ten bytes stay inline, while 70 * 1024 = 71680 bytes go to the content store; seed 7 makes
    // the random content the same on every run.
    assertTrue(feeder.put("small", new byte[10]) instanceof ByteArrayContentPointer);
    final byte[] big = new byte[70 * 1024];
    new Random(7).nextBytes(big);
    final ContentPointer cp = feeder.put("big", big);
    assertTrue(cp instanceof ContentStoreContentPointer);
    assertArrayEquals(big, cp.getStream().readAllBytes());
    // a stream that is not array backed is read up to the threshold, then stored whole
    final ContentPointer streamed = feeder.put("streamed", () -> new BufferedInputStream(new ByteArrayInputStream(big)));
    assertEquals(big.length, streamed.getSize());
    assertArrayEquals(big, streamed.getStream().readAllBytes());

    // A separate store client in namespace aie.default finds "big" under its key but returns null
    // for "small", which never left the feeder.
    try (LazyContentStoreClient store = new LazyContentStoreClient()) {
      store.setNamespace("aie.default");
      assertArrayEquals(big, store.retrieve("big").getStream().readAllBytes());
      assertNull(store.retrieve("small"));
    }
    System.setProperty("java.protocol.handler.pkgs", "sun.net.www.protocol");
    // An acs URL names the namespace as host and the key as path, and opens the same stored bytes.
    try (InputStream in = new URL("acs://aie.default/big").openStream()) {
      assertArrayEquals(big, in.readAllBytes());
    }
    // content the store does not hold: unknown length and date, and no stream
    final URLConnection missing = new URL("acs://aie.default/missing").openConnection();
    assertEquals(-1, missing.getContentLength());
    assertEquals(0, missing.getLastModified());
    try {
      missing.getInputStream();
      fail("the store holds no content 'missing'");
    } catch (final FileNotFoundException e) {
      assertEquals("acs://aie.default/missing", e.getMessage());
    }
    feeder.close();
  }

  /**
   * Keeps the audit events whose "Client" metadata equals the feeder's client id as a string, and
   * fails unless there is exactly one.
   */
  private static SystemEvent eventOf(final ContentFeeder feeder) {
    final List<SystemEvent> events = new ArrayList<SystemEvent>();
    for (final SystemEvent e : services.getAudit().getEvents()) {
      if (feeder.getClientId().toString().equals(e.getMetadata().get("Client"))) {
        events.add(e);
      }
    }
    assertEquals(1, events.size());
    return events.get(0);
  }

  /**
   * The timeout fails the test after 20 seconds, for example if waitForCompletion never returns
   * once a message has failed.
   */
  @Test(timeout = 20000)
  public void waitCompletesWhenAMessageFailsAndReportsTheFailure() throws Exception {
    final ContentFeeder feeder = new ContentFeeder();
    feeder.feed(doc("f-1", "fine one"));
    feeder.commit();
    // a group whose first message, a bulk update, the stand-in cannot search for; the documents
    // after it in the group fail with it
    final BooleanNotQuery not = new BooleanNotQuery();
    not.setQuery(new QueryString("fine", null));
    final BulkUpdate unsearchable = new BulkUpdate(new IngestDocument(null, DocumentMode.DELETE));
    unsearchable.setQuery(not);
    unsearchable.setGroupedMessageId(new GroupedMessageId("failing"));
    final DocumentList last = new DocumentList(1);
    last.add(doc("f-2", "fine two"));
    unsearchable.addMessageToGroup(last);
    // Sending the group's first message raises no error; the failure only surfaces when its last
    // message is sent.
    feeder.sendIndexMessage(unsearchable);
    try {
      feeder.sendIndexMessage(last);
      fail("the stand-in searches no " + not);
    } catch (final BradatoException e) {
      assertEquals(SearchEngineError.ENGINE_ERROR, e.getErrorCode());
    }
    // waitForCompletion still returns true when a message has failed; the failure shows up in the
    // audit event instead.
    assertTrue(feeder.waitForCompletion());
    final SystemEvent event = eventOf(feeder);
    // With f-1 completed and one failure, the feeder reports a warning rather than an error, with
    // counts of "1" and "1".
    assertEquals(SystemEvent.Severity.SYS_WARN, event.getSeverity());
    assertEquals("1", event.getMetadata().get("Completed"));
    assertEquals("1", event.getMetadata().get("Failed"));
    feeder.close();
  }

  @Test
  public void waitWithNoLimitReportsTheSummaryItEndedWith() throws Exception {
    // The audit reader is replaced so the summaries are fixed: getSummary reports all zeros and
    // false, and waitForCompletion reports a finished summary.
    final ContentFeeder feeder = new ContentFeeder() {
      @Override
      protected AuditReaderApi getAuditReader() {
        return new AuditReaderApi() {
          @Override
          public AuditClientSummary getSummary(final UUID clientId) {
            return new AuditClientSummary(clientId, 0, 0, 0, 0, 0, false);
          }

          @Override
          public AuditClientSummary waitForCompletion(final UUID clientId, final long timeout) {
            return new AuditClientSummary(clientId, 1, 1, 0, 0, 0, true);
          }
        };
      }
    };
    // The event carries Failed "1" from the summary that waitForCompletion returned, not from
    // getSummary's zeros.
    assertTrue(feeder.waitForCompletion());
    final SystemEvent event = eventOf(feeder);
    assertEquals(SystemEvent.Severity.SYS_WARN, event.getSeverity());
    assertEquals("1", event.getMetadata().get("Failed"));
  }
}
