/*
 * Checks ProcessingResult, which collects outcomes per document and per message for one client id
 * and stage. The checks cover recording, the code reported per document, merging two results, and
 * formatting stored errors. They also carry a result through XStream inside a
 * ProcessingResultMessage. The second test shows that an entry recorded without a document id
 * still lets later entries for real ids be recorded and ranked.
 */
package com.bradato.sdk.esb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.IndexWorkflowError;
import com.bradato.sdk.error.PlatformError;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.util.XStreamSerializer;
import com.bradato.util.serialization.ProcessingResultConverter;
import com.bradato.util.serialization.ProcessingResultMessageConverter;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.util.List;
import java.util.UUID;

import org.junit.Test;

public class ProcessingResultTest {

  @Test
  public void recordsOutcomesAndGivesTheWorstPerDocument() throws Exception {
    final UUID cid = UUID.randomUUID();
    final ProcessingResult pr = new ProcessingResult(cid, "stage");
    final IngestDocument a = new IngestDocument("a");
    final IngestDocument b = new IngestDocument("b");
    pr.completed(a);
    pr.warn(a, IndexWorkflowError.DOCUMENT_WARNING, "odd %s", "x");
    pr.debug(b, "note");
    pr.completed(b);
    // The entries for a are COMPLETED then WARN, and those for b are DEBUG then COMPLETED. The
    // reported codes are WARN and COMPLETED, and an id never recorded reports OK.
    assertEquals(ProcessingResultCode.WARN, pr.getCode("a"));
    assertEquals(ProcessingResultCode.COMPLETED, pr.getCode("b"));
    assertEquals(ProcessingResultCode.OK, pr.getCode("c"));

    final ProcessingResult other = new ProcessingResult(cid, "stage");
    other.drop(b);
    other.fail(a, new BradatoException(IndexWorkflowError.DOCUMENT_ERROR, "bad %s in %s", "f", "a"));
    // After the merge, pr also holds other's DROP entry for b and FAIL entry for a, and these now
    // decide the codes for both documents.
    pr.merge(other);
    assertEquals(ProcessingResultCode.FAIL, pr.getCode("a"));
    assertEquals(ProcessingResultCode.DROP, pr.getCode("b"));
    // The failure keeps the exception's code and its error context, which formatError expands.
    final ProcessingResult.DocData failed = pr.getDocData().get(pr.getDocData().size() - 1);
    assertEquals(IndexWorkflowError.DOCUMENT_ERROR, failed.errorCode);
    // Each context argument is stored after a "~~" marker, so "f" and "a" become "~~f~~a".
    assertEquals("~~f~~a", failed.msg);
    assertEquals(IndexWorkflowError.DOCUMENT_ERROR.formatError(null, "f", "a"), failed.formatError());
    // The static formatError returns a message that has no marker unchanged.
    assertEquals("plain", ProcessingResult.formatError(IndexWorkflowError.DOCUMENT_ERROR, "plain"));

    // A ProcessingResultMessage carries the result across the wire (a plain JDK throwable
    // would not serialize on Java 17, so the message entries follow).
    final XStreamSerializer xs = new XStreamSerializer("processing-result-test", new DomDriver()) {
    };
    // Both converters are registered so that the message and its nested ProcessingResult are
    // written and read back through them.
    xs.registerConverter(ProcessingResultConverter.class);
    xs.registerConverter(ProcessingResultMessageConverter.class);
    final ProcessingResultMessage back = (ProcessingResultMessage) xs.deserialize(xs.serialize(new ProcessingResultMessage(pr)));
    assertEquals(ProcessingResultCode.FAIL, back.getProcessingResult().getCode("a"));
    final List<ProcessingResult.DocData> docs = back.getProcessingResult().getDocData();
    assertEquals(failed.formatError(), docs.get(docs.size() - 1).formatError());
    // The error code comes back as the same constant, so identity comparisons still work after the
    // round trip.
    assertSame(IndexWorkflowError.DOCUMENT_ERROR, docs.get(docs.size() - 1).errorCode);

    // Messages without a client id get the result's; one with another id is refused.
    final PropertiesMessage done = new PropertiesMessage(null);
    pr.completed(done);
    pr.fail(new PropertiesMessage(null), new IllegalStateException("boom"));
    // The message had no client id, so recording it gave it the result's cid.
    assertEquals(cid, done.getClientId());
    final List<ProcessingResult.MsgData> msgs = pr.getMsgData();
    assertEquals(ProcessingResultCode.COMPLETED, msgs.get(0).code);
    // A plain IllegalStateException is recorded under PlatformError.UNHANDLED_EXCEPTION.
    assertEquals(PlatformError.UNHANDLED_EXCEPTION, msgs.get(1).errorCode);
    try {
      pr.drop(new PropertiesMessage(UUID.randomUUID()));
      fail();
    } catch (final IllegalArgumentException expected) {
      // another client's message
    }
  }

  @Test
  public void entryWithNoDocumentLeavesOtherDocumentsToBeRecordedAndRanked() {
    final ProcessingResult pr = new ProcessingResult(UUID.randomUUID(), "stage");
    final BradatoException bad = new BradatoException(IndexWorkflowError.DOCUMENT_ERROR, "bad %s", "f");
    // no document given and none current, so the entry has no id
    pr.fail((IngestDocument) null, bad);
    // The entry without an id gives a no code of its own, so a still reports OK.
    assertEquals(ProcessingResultCode.OK, pr.getCode("a"));
    pr.fail(new IngestDocument("a"), bad);
    assertEquals(ProcessingResultCode.FAIL, pr.getCode("a"));
    // Both entries are kept: the one without an id and the one for a.
    assertEquals(2, pr.getDocData().size());
  }
}
