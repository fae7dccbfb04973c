/*
 * Starts one PlatformStub for the whole class, feeds it three documents and a commit under one
 * client id, and checks search, fetch by id and schema reading. It also covers streamed results
 * through RemoteSearchClient and the per-node LocalSearchClientImpl. The stub, its port and the
 * client are static and shared, so the tests only read the index; the stub is stopped once after
 * the last test. The last test builds a stream by hand from StreamedResponseClient's frame
 * markers. It shows that a stream ending before its query response makes getQueryResponse fail.
 */
package com.bradato.platform.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.bradato.client.streaming.ObjectOutputSerializer;
import com.bradato.client.streaming.StreamRequestInfo;
import com.bradato.client.streaming.StreamedResponseClient;
import com.bradato.sdk.BradatoException;

import com.bradato.sdk.client.streaming.StreamingQueryResponse;
import com.bradato.sdk.error.SearchClientError;
import com.bradato.sdk.ingest.Commit;
import com.bradato.sdk.ingest.DocumentList;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.SearchField;
import com.bradato.sdk.search.StreamingQueryRequest;
import com.bradato.sdk.search.StreamingQueryRequest.DocumentStreamingMode;
import com.bradato.stub.PlatformStub;
import com.bradato.stub.StubIndex;
import com.bradato.util.MessageUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The search clients against the platform stand-in, fed three documents.
 */
public class RemoteSearchClientTest {

  /**
   * Set once in feed and read by every test; searches go to baseport + 1.
   */
  private static int baseport;
  private static PlatformStub stub;
  private static RemoteSearchClient client;

  @BeforeClass
  public static void feed() throws Exception {
    baseport = PlatformStub.freeBaseport();
    stub = PlatformStub.start(baseport);
    final DocumentList docs = new DocumentList();
    docs.add(doc("doc-1", "Red apples and pears"));
    docs.add(doc("doc-2", "Green apples"));
    docs.add(doc("doc-3", "Blue plums"));
    // The list and the commit carry the same client id so both land in one client record of the
    // stub.
    final UUID clientId = UUID.randomUUID();
    docs.setClientId(clientId);
    final Commit commit = new Commit();
    commit.setClientId(clientId);
    // The documents are sent to the stub's /doc path before the commit that follows them.
    MessageUtils.send(docs, stub.getUri() + "/doc", true);
    MessageUtils.send(commit, stub.getUri() + "/doc", true);
    client = new RemoteSearchClient("localhost", baseport + 1, false);
  }

  private static IngestDocument doc(final String id, final String title) {
    final IngestDocument doc = new IngestDocument(id);
    doc.addValue("title", title);
    // size is the title's length, an integer, which is why the schema reports size:integer next to
    // title:string.
    doc.addValue("size", title.length());
    return doc;
  }

  @AfterClass
  public static void stop() {
    stub.stop();
  }

  /**
   * Collects ids through StubIndex.idOf, keeping the order in which the documents come back.
   */
  private static List<String> ids(final Iterable<SearchDocument> docs) {
    final List<String> ids = new ArrayList<String>();
    for (final SearchDocument d : docs) {
      ids.add(StubIndex.idOf(d));
    }
    return ids;
  }

  /**
   * Returns the first value of the first title field, or null when the document has none.
   */
  private static Object title(final SearchDocument doc) {
    for (final SearchField f : doc) {
      if (f.getName().equals("title")) {
        return f.getValue(0).getValue();
      }
    }
    return null;
  }

  @Test
  public void searchesFetchesByIdAndReadsTheSchema() throws Exception {
    final QueryRequest req = new QueryRequest("apples", null);
    final QueryResponse resp = client.search(req);
    // Both titles with "apples" match, in feed order.
    assertEquals(List.of("doc-1", "doc-2"), ids(resp.getDocuments()));
    assertEquals(2, resp.getTotalRows());
    // Only doc-1's title holds both words, so the two-word query returns it alone.
    assertEquals(List.of("doc-1"), ids(client.search("red apples").getDocuments()));
    assertEquals(0, client.search("cherries").getDocuments().size());

    assertEquals("Blue plums", title(client.getDocumentById("doc-3")));
    // An unknown id gives null, not an exception.
    assertNull(client.getDocumentById("doc-9"));

    final List<String> fields = new ArrayList<String>();
    for (final SchemaField f : client.getDefaultSchema()) {
      fields.add(f.getName() + ":" + f.getType());
    }
    // The expected order is the order in which the fields were added to each fed document.
    assertEquals(List.of("title:string", "size:integer"), fields);
  }

  @Test
  public void localClientReachesThisNodesReceiver() throws Exception {
    // LocalSearchClientImpl is pointed at this stub through the bradato.baseport property; the old
    // value is restored afterwards so the JVM is left unchanged.
    final String old = System.getProperty("bradato.baseport");
    System.setProperty("bradato.baseport", Integer.toString(baseport));
    try {
      assertEquals(List.of("doc-3"), ids(new LocalSearchClientImpl().search("plums").getDocuments()));
    } finally {
      if (old == null) {
        System.clearProperty("bradato.baseport");
      } else {
        System.setProperty("bradato.baseport", old);
      }
    }
  }

  @Test
  public void streamsIdsAndFullDocuments() throws Exception {
    final StreamingQueryRequest req = new StreamingQueryRequest(new QueryRequest("apples", null));
    // Only ids are streamed, yet the query response with its row count is still read after them.
    req.setDocumentStreamingMode(DocumentStreamingMode.DOCUMENT_IDS_ONLY);
    StreamingQueryResponse resp = client.search(req);
    final List<String> ids = new ArrayList<String>();
    resp.getDocumentIds().forEach(ids::add);
    assertEquals(List.of("doc-1", "doc-2"), ids);
    assertEquals(2, resp.getQueryResponse().getTotalRows());

    req.setQueryRequest(new QueryRequest("apples", null));
    // The same streaming request is reused with a new QueryRequest, and FULL_DOCUMENTS yields
    // whole documents with their fields.
    req.setDocumentStreamingMode(DocumentStreamingMode.FULL_DOCUMENTS);
    resp = client.search(req);
    final List<SearchDocument> docs = new ArrayList<SearchDocument>();
    resp.getDocuments().forEach(docs::add);
    assertEquals(List.of("doc-1", "doc-2"), ids(docs));
    assertEquals("Green apples", title(docs.get(1)));
    assertFalse(resp.getQueryResponse().getFeedback().isEmpty());
  }

  @Test
  public void streamCutOffBeforeItsQueryResponseFails() throws Exception {
    // Writes document start, one object frame with a serialized id, and document end, then
    // nothing, so no query response frame follows.
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(StreamedResponseClient.DOCUMENT_START_FRAME);
    out.write(StreamedResponseClient.OBJECT_FRAME);
    ObjectOutputSerializer.getInstance().serialize("doc-1", out);
    out.write(StreamedResponseClient.DOCUMENT_END_FRAME);
    // The client reads the hand-built bytes from a byte array instead of a connection.
    final StreamedResponseClient resp =
        new StreamedResponseClient(new StreamRequestInfo(), new ByteArrayInputStream(out.toByteArray()));
    final List<String> ids = new ArrayList<String>();
    // The id sent before the cut-off is still delivered.
    resp.getDocumentIds().forEach(ids::add);
    assertEquals(List.of("doc-1"), ids);
    try {
      // Reaching the end of the stream without a query response is reported as SEARCH_FAILED.
      resp.getQueryResponse();
      fail("the stream ended with no query response");
    } catch (final BradatoException e) {
      assertEquals(SearchClientError.SEARCH_FAILED, e.getErrorCode());
    }
  }
}
