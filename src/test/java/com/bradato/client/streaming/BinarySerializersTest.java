/*
 * Round-trips objects through two binary formats: DocumentSerializer for IngestDocuments, and
 * ObjectOutputSerializer for a mixed run of search documents, a plain string and a Ping. In each
 * test, several objects are written back to back into one byte stream and read from a single
 * InputStream. Each read must therefore consume exactly its own object's bytes. Comparing the
 * results with the originals by equals covers modes, locales, typed values, geometry and token
 * lists. The second test also depends on field names defined earlier in the stream being resolved
 * when a later document reuses them, and on a read past the last object returning null.
 */
package com.bradato.client.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bradato.sdk.admin.Ping;
import com.bradato.sdk.geo.Circle;
import com.bradato.sdk.geo.Point;
import com.bradato.sdk.geo.Polygon;
import com.bradato.sdk.ingest.DocumentMode;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.ingest.IngestField;
import com.bradato.sdk.ingest.IngestFieldValue;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.SearchField;
import com.bradato.sdk.search.SearchFieldValue;
import com.bradato.sdk.search.relevancy.RelevancyFeatureVector;
import com.bradato.sdk.token.Token;
import com.bradato.sdk.token.TokenList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.junit.Test;

public class BinarySerializersTest {

  @Test
  public void documentSerializerWritesAndReadsBackIngestDocuments() throws Exception {
    // PARTIAL mode, a correlation id and a locale make the document header part of the round trip.
    final IngestDocument doc = new IngestDocument("d1", DocumentMode.PARTIAL);
    doc.setCorrelationId(UUID.randomUUID());
    doc.setLocale(Locale.UK);
    // One field holding a string, int, long, double, boolean, BigDecimal and Date, so each of
    // these kinds is encoded and decoded.
    doc.addValues("values", "text", 7, 8L, 2.5, true, new BigDecimal("1.25"), new Date(1000L));
    final Polygon polygon = new Polygon();
    polygon.addPoint(0, 0);
    polygon.addPoint(1, 0);
    polygon.addPoint(0, 1);
    doc.addValues("geo", new Point(1, 2), new Circle(1, 2, 3), polygon);
    final TokenList tokens = new TokenList();
    // A token list with a single position is attached to a value whose locale differs from its
    // field's, so token lists and locales at both levels are carried.
    tokens.startPosition(1, new Token("bonjour", 0));
    tokens.endPosition();
    final IngestFieldValue value = IngestFieldValue.valueOf("bonjour");
    value.setLocale(Locale.CANADA_FRENCH);
    value.setTokenList(tokens);
    final IngestField body = new IngestField("body");
    body.setLocale(Locale.FRENCH);
    body.addValue(value);
    doc.setField(body);
    // A DELETE document with only an id and a mode covers the shortest record.
    final IngestDocument delete = new IngestDocument("d2", DocumentMode.DELETE);

    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final DocumentSerializer serializer = new DocumentSerializer();
    serializer.writeIngestDocument(out, doc);
    // Both documents share one stream, so reading them back in order checks that the first read
    // stops at its own boundary.
    serializer.writeIngestDocument(out, delete);
    final InputStream in = new ByteArrayInputStream(out.toByteArray());
    assertEquals(doc, serializer.readIngestDocument(in));
    assertEquals(delete, serializer.readIngestDocument(in));
  }

  @Test
  public void objectOutputSerializerWritesAndReadsBackDocumentsStringsAndXmlObjects() throws Exception {
    final SearchDocument first = searchDocument("a", 1L);
    final SearchDocument child = searchDocument("b", new Date(2000L));
    child.setField(field("extra", 2.5));
    first.addChildDocument(child);
    // The total of 4 is set apart from the single child attached, so the stored count travels as
    // its own value.
    first.setTotalChildren(4);
    final RelevancyFeatureVector features = new RelevancyFeatureVector();
    features.addFeature("title", 0.5f);
    first.setFeatures(features);
    // the second document reuses the field names the first one defined on the stream
    final SearchDocument second = searchDocument("c", 3L);
    // second follows first so that its field names can refer back to those first defined.
    final Object[] objects = {first, "plain", new Ping("host1"), second};

    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final ObjectOutputSerializer writer = ObjectOutputSerializer.getInstance();
    for (final Object o : objects) {
      writer.serialize(o, out);
    }
    final InputStream in = new ByteArrayInputStream(out.toByteArray());
    final ObjectOutputSerializer reader = ObjectOutputSerializer.getInstance();
    for (final Object o : objects) {
      assertEquals(o, reader.deserialize(in));
    }
    // After the four objects the stream is exhausted, and deserialize then returns null instead of
    // throwing.
    assertNull(reader.deserialize(in));
  }

  /**
   * Builds a document with a string title and a number field whose value can be of any type
   * SearchFieldValue.valueOf takes, here a Long or a Date.
   */
  private static SearchDocument searchDocument(final String title, final Object number) {
    final SearchDocument doc = new SearchDocument();
    doc.setField(field("title", title));
    doc.setField(field("number", number));
    return doc;
  }

  private static SearchField field(final String name, final Object value) {
    final SearchField field = new SearchField(name);
    field.addValue(SearchFieldValue.valueOf(value));
    return field;
  }
}
