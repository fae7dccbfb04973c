/*
 * Checks that DocumentLists chained into a message group get ids numbered from the first message's
 * group id. It also checks that a grouped DocumentList survives an XStream round trip with its
 * group id and child count intact. The list helper builds a one-document list with fresh random
 * correlation and client ids, so every list it returns is distinct.
 */
package com.bradato.sdk.ingest;

import static org.junit.Assert.assertEquals;

import com.bradato.sdk.esb.GroupedMessageId;
import com.bradato.util.XStreamSerializer;
import com.bradato.util.serialization.DocumentListConverter;
import com.bradato.util.serialization.IngestDocumentConverter;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.util.UUID;

import org.junit.Test;

public class IndexMessageTest {

  @Test
  public void chainsAMessageGroupThatSurvivesTheWire() throws Exception {
    // As ContentFeeder builds a group: the first message gets the group's id, and each one
    // added to the pending message follows it.
    final DocumentList first = list("a");
    final DocumentList second = list("b");
    final DocumentList last = list("c");
    first.setGroupedMessageId(new GroupedMessageId("g"));
    first.addMessageToGroup(second);
    second.addMessageToGroup(last);
    // A child's id is the group name plus a counter: second gets "g:1", and last, added to second,
    // gets "g:2".
    assertEquals("g:1", second.getGroupedMessageId().toString());
    assertEquals("g:2", last.getGroupedMessageId().toString());
    // Each message counts only the children added to it directly, so first and second have one
    // each and last has none.
    assertEquals(1, first.getGroupedMessageId().getNumberOfChildren());
    assertEquals(1, second.getGroupedMessageId().getNumberOfChildren());
    assertEquals(0, last.getGroupedMessageId().getNumberOfChildren());

    final XStreamSerializer xs = new XStreamSerializer("index-message-test", new DomDriver()) {
    };
    xs.registerConverter(DocumentListConverter.class);
    xs.registerConverter(IngestDocumentConverter.class);
    final DocumentList back = (DocumentList) xs.deserialize(xs.serialize(second));
    assertEquals(second, back);
    assertEquals(1, back.getGroupedMessageId().getNumberOfChildren());

    try {
      // A list that was never given a group id cannot take a child, so this throws
      // IllegalStateException.
      list("x").addMessageToGroup(list("y"));
      throw new AssertionError();
    } catch (final IllegalStateException expected) {
      // not in a group
    }
  }

  private static DocumentList list(final String id) {
    final IngestDocument doc = new IngestDocument(id, DocumentMode.PARTIAL);
    doc.setCorrelationId(UUID.randomUUID());
    doc.addValues("title", "T " + id, 3L);
    final DocumentList docs = new DocumentList(1);
    docs.add(doc);
    docs.setClientId(UUID.randomUUID());
    docs.setWorkflowQueue("ingest");
    return docs;
  }
}
