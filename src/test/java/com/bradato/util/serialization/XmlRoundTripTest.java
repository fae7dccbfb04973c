/*
 * Writes SDK messages, queries, schemas, exceptions and monitoring objects to XML through the
 * shared XMLSerializer and reads them back. roundTrip requires a copy that is equal and writes
 * identical XML. sameXml is used alone where equals cannot compare the copy, as with exceptions
 * and ProcessingResult. Other tests check that the XmlMapAdapter reads element values, that
 * unmapped types and unknown element names are refused, and that decrypt rejects a cipher text
 * that is too short.
 */
package com.bradato.util.serialization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradato.client.streaming.StreamMode;
import com.bradato.platform.perfmon.model.Metric;
import com.bradato.platform.perfmon.model.MetricInstance;
import com.bradato.client.streaming.StreamRequestInfo;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.BradatoIOException;
import com.bradato.sdk.BradatoRemoteException;
import com.bradato.sdk.BradatoRuntimeException;
import com.bradato.sdk.BradatoThrowable;
import com.bradato.sdk.admin.Ping;
import com.bradato.sdk.admin.PingResponse;
import com.bradato.sdk.admin.Shutdown;
import com.bradato.sdk.businesscenter.AdminQuery;
import com.bradato.sdk.businesscenter.ChangeStatus;
import com.bradato.sdk.businesscenter.RevisionStatus;
import com.bradato.sdk.dictionary.DictionaryEntry;
import com.bradato.sdk.dictionary.DictionaryInfo;
import com.bradato.sdk.dictionary.DictionaryMode;
import com.bradato.sdk.dictionary.DictionaryPayload;
import com.bradato.sdk.dictionary.DictionaryType;
import com.bradato.sdk.dictionary.ExpansionMode;
import com.bradato.sdk.error.KernelError;
import com.bradato.sdk.error.TransportError;
import com.bradato.sdk.esb.ExceptionResponse;
import com.bradato.sdk.esb.MessageHistory;
import com.bradato.sdk.esb.MessageId;
import com.bradato.sdk.esb.ProcessingResult;
import com.bradato.sdk.esb.ProcessingResultCode;
import com.bradato.sdk.esb.WorkflowQueue;
import com.bradato.sdk.event.SystemEvent;
import com.bradato.sdk.ingest.Backup;
import com.bradato.sdk.ingest.BulkUpdate;
import com.bradato.sdk.ingest.Commit;
import com.bradato.sdk.ingest.DocumentList;
import com.bradato.sdk.ingest.DocumentMode;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.ingest.IngestField;
import com.bradato.sdk.ingest.IngestFieldValue;
import com.bradato.sdk.ingest.Optimize;
import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.schema.SchemaResponse;
import com.bradato.sdk.schema.UserDefinedFieldDef;
import com.bradato.sdk.search.FieldCollapse;
import com.bradato.sdk.search.HighlightMode;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.SearchDocumentList;
import com.bradato.sdk.search.SearchField;
import com.bradato.sdk.search.SearchFieldValue;
import com.bradato.sdk.search.Sort;
import com.bradato.sdk.search.facet.FacetResponse;
import com.bradato.sdk.search.facet.QueryFacetBucket;
import com.bradato.sdk.search.facet.RangeFacetBucket;
import com.bradato.sdk.search.facet.TermFacetBucket;
import com.bradato.sdk.search.facet.DateFacetRequest;
import com.bradato.sdk.search.facet.FacetRange;
import com.bradato.sdk.search.facet.FacetRequest;
import com.bradato.sdk.search.facet.FilterBasedFacetRequest;
import com.bradato.sdk.search.facet.RangeFacetRequest;
import com.bradato.sdk.search.fields.StoredField;
import com.bradato.sdk.search.query.BooleanAndQuery;
import com.bradato.sdk.search.query.BooleanOrQuery;
import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.QueryString;
import com.bradato.sdk.search.query.phrase.PhraseNear;
import com.bradato.sdk.search.query.phrase.SearchTerm;
import com.bradato.sdk.security.AuthenticationRequest;
import com.bradato.sdk.security.AuthenticationResponse;
import com.bradato.sdk.security.BradatoAcl;
import com.bradato.sdk.security.BradatoAclEntry;
import com.bradato.sdk.security.BradatoPermission;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.util.EncryptionUtils;
import com.bradato.util.XMLSerializer;
import com.bradato.util.XMLUtils;
import com.bradato.util.serialization.jaxb.XmlMapAdapter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

public class XmlRoundTripTest {

  /**
   * One principal of type USER is shared by the query request, the ingest document, the ACL entry
   * and the auth response, so each of those paths writes the same principal.
   */
  private static final BradatoPrincipal PRINCIPAL =
      new BradatoPrincipal("realm", "u1", "User One", BradatoPrincipal.PrincipalType.USER);

  /** Reads back the XML of o and asserts that the copy is equal and writes the same XML. */
  static <T> T roundTrip(final T o) throws Exception {
    // A field the writer drops can still give stable XML, so the equality check is what catches
    // it.
    final T back = sameXml(o);
    assertEquals(o, back);
    return back;
  }

  /** Reads back the XML of o and asserts that the copy writes the same XML. */
  @SuppressWarnings("unchecked")
  static <T> T sameXml(final T o) throws Exception {
    // Writing the copy again and comparing the text catches anything lost or changed on either
    // side of a converter, even for types whose equals is not by value.
    final String xml = XMLSerializer.getInstance().serialize(o);
    final Object back = XMLSerializer.getInstance().deserialize(xml);
    assertEquals(xml, XMLSerializer.getInstance().serialize(back));
    // The deserializer returns Object, so a wrong type shows up only where the caller uses the
    // result.
    return (T) back;
  }

  @Test
  public void queryRequest() throws Exception {
    // The request uses each query and facet converter: nested AND and OR, phrase queries with a
    // plain phrase and a PhraseNear, a QueryString with a parameter and boost, and term, range,
    // date and filter facets. Sort, field collapse, locale, highlight mode and principal are set
    // as well.
    final QueryRequest qr = new QueryRequest();
    final BooleanAndQuery and = new BooleanAndQuery();
    and.add(new PhraseQuery("title", "dog"));
    final PhraseNear near = new PhraseNear();
    near.addTerm(term("big"));
    near.addTerm(term("cat"));
    final PhraseQuery pq = new PhraseQuery();
    pq.setField("body");
    pq.setPhrase(near);
    final BooleanOrQuery or = new BooleanOrQuery();
    or.add(pq);
    final QueryString text = new QueryString("x y"); // the converter writes no query language
    text.setParameter("slop", 2);
    text.setBoost(150);
    or.add(text);
    and.add(or);
    qr.setQuery(and);
    final FacetRequest terms = new FacetRequest();
    terms.setName("authors");
    terms.setField("author");
    final RangeFacetRequest range = new RangeFacetRequest();
    range.setField("price");
    final FacetRange r = new FacetRange();
    r.setLabel("cheap");
    r.setMaxValue(10);
    range.add(r);
    final DateFacetRequest date = new DateFacetRequest();
    date.setField("modified");
    // A single interval of one day.
    date.setIntervals(Arrays.asList(new DateFacetRequest.DateFacetInterval(DateFacetRequest.DateFacetResolution.DAY, 1)));
    final FilterBasedFacetRequest filters = new FilterBasedFacetRequest();
    filters.add("dogs", new PhraseQuery("title", "dog"));
    qr.addFacet(terms, range, date, filters);
    // Sorting on a stored field descending with nulls last sets all three sort options away from
    // their simplest form.
    qr.addSort(new Sort(new StoredField("price"), Sort.SortOrder.DESCENDING, Sort.NullSortOrder.LAST));
    final FieldCollapse fc = new FieldCollapse("site");
    fc.setRows(2);
    qr.setFieldCollapse(fc);
    qr.setLocale(Locale.US);
    qr.setHighlightMode(HighlightMode.PHRASES);
    qr.setPrincipal(PRINCIPAL);
    roundTrip(qr);
  }

  @Test
  public void queryResponse() throws Exception {
    // The response wraps an empty request, since the test is about the result side.
    final QueryResponse resp = new QueryResponse(new QueryRequest());
    resp.setSearchTime(12);
    final SearchDocumentList docs = new SearchDocumentList();
    docs.setNumberFound(7);
    docs.setMaxScore(1.5f);
    final SearchDocument doc = new SearchDocument();
    final SearchField f = new SearchField("title");
    f.addValue(SearchFieldValue.valueOf("Hello"));
    // One field mixes a string and a long value, so the converter must keep each value's type.
    f.addValue(SearchFieldValue.valueOf(42L));
    doc.setField(f);
    final SearchDocument child = new SearchDocument();
    final SearchField cf = new SearchField("date");
    cf.addValue(SearchFieldValue.valueOf(new Date(1000L)));
    child.setField(cf);
    // A child document with a date value nests one level down; the total of 3 children is larger
    // than the one sent and must still read back as 3.
    doc.addChildDocument(child);
    doc.setTotalChildren(3);
    docs.add(doc);
    resp.setDocuments(docs);
    final FacetResponse facet = new FacetResponse("authors");
    facet.setField("author");
    facet.setTotalCount(5);
    facet.add(new TermFacetBucket("smith", 3));
    // A term bucket can hold a number instead of text, here 2.5 with count 2.
    facet.add(new TermFacetBucket(2.5, 2));
    final FacetRange r = new FacetRange();
    r.setLabel("cheap");
    r.setMaxValue(10);
    facet.add(new RangeFacetBucket(r, 4, 0));
    // The query bucket carries a whole PhraseQuery, so query converters are used inside facet
    // results too.
    facet.add(new QueryFacetBucket("dogs", new PhraseQuery("title", "dog"), 1, 1));
    resp.getFacets().add(facet);
    roundTrip(resp);
  }

  @Test
  public void ingestMessages() throws Exception {
    // A PARTIAL document carrying a locale, a correlation id, typed values, a field with its own
    // locale, an ACL and a principal.
    final IngestDocument doc = new IngestDocument("doc1", DocumentMode.PARTIAL);
    doc.setLocale(Locale.ENGLISH); // the document locale is written as its language only
    doc.setCorrelationId(UUID.randomUUID());
    // A string, an int and a Date go into the one title field, so typed values of different kinds
    // share a field.
    doc.addValues("title", "Hello", 3, new Date(5000L));
    final IngestField body = new IngestField("body");
    body.setLocale(Locale.GERMANY);
    body.addValue(IngestFieldValue.valueOf("Hallo"));
    doc.setField(body);
    final BradatoAclEntry entry = new BradatoAclEntry();
    entry.setPrincipal(PRINCIPAL);
    entry.addPermission(new BradatoPermission("read"));
    final BradatoAcl acl = new BradatoAcl("acl1");
    acl.addEntries(Arrays.asList(entry));
    doc.setAcl(acl);
    doc.setPrincipal(PRINCIPAL);
    final DocumentList list = new DocumentList();
    list.add(doc);
    // A DELETE document carries only its id, so the list also covers a document with no fields.
    list.add(new IngestDocument("doc2", DocumentMode.DELETE));
    list.setClientId(UUID.randomUUID());
    // Message metadata follows: id, history, workflow queue and a numeric property, each of which
    // must read back equal.
    list.setMessageId(new MessageId(17));
    final MessageHistory hist = new MessageHistory();
    hist.setComponentName("indexer");
    hist.setNodeName("n1"); // a missing name reads back as ""
    hist.setProcessingTime(3);
    list.addMessageHistory(hist);
    final WorkflowQueue queue = new WorkflowQueue(true, "urgent");
    queue.append("ingest");
    list.setWorkflowQueue(queue);
    list.setProperty("batch", 4);
    roundTrip(list);

    // Commit, Optimize, BulkUpdate and Backup each set non-default options so their converters
    // have values to write.
    final Commit commit = new Commit();
    commit.setMode(Commit.CommitMode.COMMIT_REAL_TIME_FIELDS);
    commit.setZones("a", "b");
    roundTrip(commit);
    final Optimize optimize = new Optimize();
    optimize.setCommit(false);
    optimize.setMode(Optimize.OptimizeMode.EXPUNGE_DELETES);
    optimize.setBackgroundMode(Optimize.BackgroundMode.FOREGROUND);
    roundTrip(optimize);
    // The bulk document has a null id; its field, query, query workflow queue, zone, document ids
    // and schema name travel with it.
    final BulkUpdate bulk = new BulkUpdate(new IngestDocument(null, DocumentMode.PARTIAL));
    bulk.getDocument().addValue("status", "done");
    bulk.setQuery(new PhraseQuery("title", "dog"));
    bulk.setQueryWorkflowQueue("search");
    bulk.addZone("z");
    bulk.addDocumentId("doc1");
    bulk.setSchemaName("s");
    roundTrip(bulk);
    final Backup backup = new Backup();
    backup.setSnapshotName("nightly");
    roundTrip(backup);
  }

  @Test
  public void schemaDictionaryAndAdminQuery() throws Exception {
    // The schema has a property, a multi-valued tokenized field with a property, an include field,
    // a decimal field and a user-defined date field, and it is sent inside a SchemaResponse.
    final Schema schema = new Schema("products");
    schema.setDefaultSearchField("text");
    schema.setProperty("owner", "team");
    final SchemaField title = new SchemaField("title", SchemaField.Type.STRING);
    title.setDisplayName("Title");
    title.setMultiValue(true);
    title.setTokenizeMode(SchemaField.TokenizeMode.YES);
    title.addProperty("analyzer", "en");
    schema.addField(title);
    final SchemaField text = new SchemaField("text", SchemaField.Type.STRING);
    text.addIncludeField("title");
    schema.addField(text);
    schema.addField(new SchemaField("price", SchemaField.Type.DECIMAL));
    final UserDefinedFieldDef udf = new UserDefinedFieldDef();
    udf.setName("day");
    udf.setType(SchemaField.Type.DATE);
    udf.setClassName("com.example.Day"); // written unchecked, so it must be set
    udf.setDateResolution(UserDefinedFieldDef.DateResolution.DAY);
    schema.addUserDefinedField(udf);
    final SchemaResponse response = new SchemaResponse();
    response.setSchema(schema);
    roundTrip(response);

    // The dictionary entry sets type, name, term, modification date, revision, change status,
    // expansion mode and one payload with a boost.
    final DictionaryEntry entry = new DictionaryEntry();
    entry.setDictionaryType(DictionaryType.SYNONYM);
    entry.setDictionaryName("syn");
    entry.setTerm("car");
    // 86400000 ms is one day after the epoch.
    entry.setLastModified(new Date(86400000L));
    entry.setVersion(RevisionStatus.APPROVED);
    entry.setStatus(ChangeStatus.MODIFIED);
    entry.setExpansionMode(ExpansionMode.EXPAND);
    final DictionaryPayload payload = new DictionaryPayload();
    payload.setValue("automobile");
    payload.setBoost(80);
    entry.setPayload(Arrays.asList(payload));
    roundTrip(entry);
    final DictionaryInfo info = new DictionaryInfo();
    info.setDictionaryType(DictionaryType.SPELLCHECK);
    info.setDictionaryName("spell");
    info.setDictionaryMode(DictionaryMode.DERIVED);
    info.setCaseSensitive(true);
    info.setMinTermLength(3);
    // Two locales, one derived field and one query data source check the list fields of
    // DictionaryInfo.
    info.setLocales(Arrays.asList(Locale.US, Locale.FRENCH));
    info.setDerivedFields(Arrays.asList("title"));
    info.setDataSources(Arrays.<Query>asList(new PhraseQuery("title", "dog")));
    roundTrip(info);
    final AdminQuery query = new AdminQuery();
    query.setQuery("car");
    query.setFilters(Arrays.asList(new AdminQuery.Filter("status", new String[] {"a", "b"})));
    query.setSort(Arrays.asList(new AdminQuery.Sort("term", false)));
    query.setFacets(Arrays.asList(new AdminQuery.Facet("type", 5)));
    // Two revision statuses in an EnumSet must read back as the same set.
    query.setVersion(EnumSet.of(RevisionStatus.DRAFT, RevisionStatus.PUBLISHED));
    roundTrip(query);
  }

  @Test
  public void adminAuthenticationAndStreamingMessages() throws Exception {
    // Ping, PingResponse and Shutdown carry only their constructor values and an application name.
    roundTrip(new Ping("host1"));
    final PingResponse pong = new PingResponse("host1", "host2");
    pong.setApplicationName("app");
    roundTrip(pong);
    roundTrip(new Shutdown(500));
    final AuthenticationRequest auth = new AuthenticationRequest();
    auth.setUername("alice");
    auth.setPassword("s3cret");
    // The request skips sameXml because its serialized form does not repeat; instead the XML must
    // start with the authRequest element and must not contain the plain password.
    final String xml = XMLSerializer.getInstance().serialize(auth);
    assertTrue(xml, xml.startsWith("<authRequest ") && !xml.contains("s3cret"));
    assertEquals(auth, XMLSerializer.getInstance().deserialize(xml)); // the cipher text differs each time
    final AuthenticationResponse authResponse = new AuthenticationResponse();
    authResponse.setPrincipal(PRINCIPAL);
    roundTrip(authResponse);
    // Every stream option is set away from its default so each is written and read back.
    final StreamRequestInfo info = new StreamRequestInfo();
    info.setDocumentMode(StreamMode.FULL);
    info.setStreamFacets(true);
    info.setBufferSize(1024);
    info.setRoutingDepth(2);
    info.setConnectTimeout(5000);
    info.setSSL(true);
    roundTrip(info);
  }

  /**
   * Input too short to hold both a nonce and a tag must be refused with IllegalArgumentException;
   * sixteen Base64 characters decode to twelve bytes.
   */
  @Test(expected = IllegalArgumentException.class)
  public void decryptRefusesATextShorterThanNonceAndTag() {
    EncryptionUtils.decrypt("AAAAAAAAAAAAAAAA"); // 12 bytes: a nonce, but no tag
  }

  @Test
  public void processingResult() throws Exception {
    // The same document is completed and then failed, so its code must read back as FAIL; a Commit
    // is dropped with its own error code and reason.
    final ProcessingResult pr = new ProcessingResult(UUID.randomUUID(), "indexer");
    final IngestDocument doc = new IngestDocument("d1", DocumentMode.ADD);
    doc.setCorrelationId(UUID.randomUUID());
    pr.completed(doc);
    // a BradatoException without cause is kept itself (a JDK cause would need reflection into
    // java.lang.Throwable, which Java 17 refuses)
    pr.fail(doc, new BradatoException(KernelError.CODE_ERROR, "bad %s", "value"));
    pr.drop(new Commit(), KernelError.NOT_SERIALIZABLE, "no");
    final ProcessingResult back = sameXml(pr); // entries compare by identity in equals
    assertEquals(ProcessingResultCode.FAIL, back.getCode("d1"));
    // Entry 1 of the document data is the failure, recorded after the completion at entry 0, and
    // its exception must keep its error code.
    assertEquals(KernelError.CODE_ERROR, ((BradatoException) back.getDocData().get(1).ex).getErrorCode());
    // The dropped message is recorded by its simple class name.
    assertEquals("Commit", back.getMsgData().get(0).msgClass);
  }

  @Test
  public void exceptionsKeepCodeContextAndStackTrace() throws Exception {
    // Four exception kinds, with and without context and cause; the remote one holds a source
    // class name, a message, a cause and a fixed one-frame trace.
    final BradatoException root = new BradatoException("ctx", KernelError.CODE_ERROR, null, "broken");
    final StackTraceElement[] trace = {new StackTraceElement("a.B", "m", "B.java", 7)};
    final Exception[] all = {root, new BradatoIOException("io", TransportError.SEND_ERROR, root, "io failed"),
        new BradatoRuntimeException(null, KernelError.UNHANDLED_EXCEPTION, null, "rt", new Object[0]),
        new BradatoRemoteException("java.io.IOException", "disk", root, trace)};
    for (final Exception e : all) {
      final Exception back = sameXml(e);
      // The copy is compared piece by piece: class, message, the printed stack trace and, for
      // BradatoThrowable, error code and context.
      assertEquals(e.getClass(), back.getClass());
      assertEquals(e.getMessage(), back.getMessage());
      // (the class loader name of a trace element is not sent)
      assertEquals(Arrays.toString(e.getStackTrace()), Arrays.toString(back.getStackTrace()));
      // Only types that implement BradatoThrowable carry an error code and context to compare.
      if (e instanceof BradatoThrowable) {
        assertEquals(((BradatoThrowable) e).getErrorCode(), ((BradatoThrowable) back).getErrorCode());
        assertEquals(((BradatoThrowable) e).getErrorContext(), ((BradatoThrowable) back).getErrorContext());
      }
    }
    // a JDK cause travels as the BradatoRemoteException that stands in for it
    final Throwable cause = ((Exception) XMLSerializer.getInstance().deserialize(XMLSerializer.getInstance().serialize(
        new BradatoException(KernelError.NETWORK_ERROR, new java.io.IOException("disk"), "failed")))).getCause();
    // The cause that comes back names java.io.IOException as its source class and keeps the
    // message "disk".
    assertEquals("java.io.IOException", ((BradatoRemoteException) cause).getSourceClass());
    assertEquals("disk", cause.getMessage());
    // A plain IllegalStateException inside an ExceptionResponse reads back with
    // UNHANDLED_EXCEPTION as its code, and the message "boom" is kept one level down.
    final ExceptionResponse response = sameXml(new ExceptionResponse(new IllegalStateException("boom")));
    assertEquals(KernelError.UNHANDLED_EXCEPTION, response.getCause().getErrorCode());
    assertEquals("boom", response.getCause().getCause().getMessage());
    // a sender may leave out the stack trace
    for (final String alias : new String[] {"bradatoException", "bradatoIOException", "bradatoRuntimeException"}) {
      // Hand-written XML with only detailMessage and errorContext must still build each of the
      // three exception types with that message and context.
      final BradatoThrowable e = (BradatoThrowable) XMLSerializer.getInstance().deserialize(
          "<" + alias + "><detailMessage>m</detailMessage><errorContext>c</errorContext></" + alias + ">");
      assertEquals("m", e.getOriginalMessage());
      assertEquals("c", e.getErrorContext());
    }
  }

  @Test
  public void mapAdapterReadsAValueLeftAsAnElement() throws Exception {
    // laid out over lines, with an empty item
    final org.w3c.dom.Element value =
        XMLUtils.parseAsW3c("<value>\n  <item>a</item>\n  <item/>\n</value>").getDocumentElement();
    // A one-entry map whose value is a W3C element is marshalled and unmarshalled; the item
    // children read back as a String array, the empty item becomes "" and the whitespace between
    // lines is dropped.
    final XmlMapAdapter adapter = new XmlMapAdapter();
    final Map<?, ?> back = adapter.unmarshal(adapter.marshal(Collections.singletonMap("k", value)));
    assertArrayEquals(new String[] {"a", ""}, (String[]) back.get("k"));
  }

  @Test
  public void metricsAndEventsWithTheirMaps() throws Exception {
    final Metric metric = new Metric();
    // Metric metadata, instance dimensions and event metadata are map fields; the long 3L checks a
    // typed value inside event metadata.
    metric.addMetadata("gui-group", "HOST");
    roundTrip(metric);
    final MetricInstance instance = new MetricInstance();
    instance.setMetric(metric);
    instance.putDimension("hostname", "h1");
    roundTrip(instance);
    final SystemEvent event = new SystemEvent(SystemEvent.Severity.SYS_WARN, "Ingestion", "done");
    event.addMetadata("Completed", 3L);
    roundTrip(event);
  }

  /** A com.bradato type without a converter. */
  static class NoConverter {
    /**
     * The field gives reflection something to write, and the test reads it back as "x".
     */
    String name = "x";
  }

  /** A com.bradato type left to XStream's reflection. */
  static class Marked extends NoConverter implements UseDefaultConverter {
  }

  /**
   * Serializing a type with no registered converter throws a RuntimeException naming the class.
   * The subclass marked with UseDefaultConverter is written by reflection instead. An unknown root
   * element throws ClassNotFoundException naming the element.
   */
  @Test
  public void refusesTypesWithoutConverterAndUnknownElements() throws Exception {
    try {
      XMLSerializer.getInstance().serialize(new NoConverter());
      fail();
    } catch (final RuntimeException expected) {
      assertTrue(expected.getMessage(), expected.getMessage().contains("NoConverter"));
    }
    // Marked inherits name from NoConverter, so the marker interface is the only difference that
    // makes it writable.
    assertEquals("x", sameXml(new Marked()).name);
    try {
      XMLSerializer.getInstance().deserialize("<noSuchMessage/>");
      fail();
    } catch (final ClassNotFoundException expected) {
      assertTrue(expected.getMessage(), expected.getMessage().contains("noSuchMessage"));
    }
  }

  /**
   * Builds a search term with only its text set, for the PhraseNear in the query request.
   */
  private static SearchTerm term(final String text) {
    final SearchTerm t = new SearchTerm();
    t.setText(text);
    return t;
  }
}
