// Stands in for the search platform's index and ingest workflow (the platform itself is not
// available here): documents fed, made searchable on commit, and searched by their terms.
package com.bradato.stub;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.KernelError;
import com.bradato.sdk.error.SearchEngineError;
import com.bradato.sdk.esb.GroupedMessage;
import com.bradato.sdk.esb.GroupedMessageId;
import com.bradato.sdk.esb.PlatformMessage;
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
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.SearchField;
import com.bradato.sdk.search.SearchFieldValue;
import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.QueryString;
import com.bradato.sdk.search.query.phrase.PhraseTerm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in's index. Fed documents are kept in memory and become searchable when a commit
 * arrives; the messages of a message group are applied together once its last message arrives. A
 * document matches a query string when each of its terms is contained in one of the document's
 * values (case ignored), and a phrase query when the phrase's text is contained in a value of its
 * field. Searchable documents have their id in the field {@value #ID_FIELD}.
 */
public final class StubIndex {

  /** The field that holds a searchable document's id. */
  public static final String ID_FIELD = ".id";

  private final Map<String, IngestDocument> fed = new LinkedHashMap<String, IngestDocument>();
  private Map<String, SearchDocument> searchable = new LinkedHashMap<String, SearchDocument>();
  private final Map<String, SchemaField.Type> fields = new LinkedHashMap<String, SchemaField.Type>();
  private final Map<UUID, ClientRecord> clients = new LinkedHashMap<UUID, ClientRecord>();
  private final Map<String, List<PlatformMessage>> openGroups = new LinkedHashMap<String, List<PlatformMessage>>();

  /**
   * @return what the client sent, or null when it sent nothing
   */
  public synchronized ClientRecord getRecord(final UUID clientId) {
    return clients.get(clientId);
  }

  /**
   * Takes a message of the document receiver, counting it for its client as arrived, and once
   * applied (a group's messages when the group's last one arrives) as processed or failed.
   *
   * @throws BradatoException for a message the document receiver does not take
   */
  public synchronized void feed(final PlatformMessage msg) throws BradatoException {
    final ClientRecord rec = record(msg.getClientId());
    rec.received++;
    List<PlatformMessage> batch = List.of(msg);
    int applied = 0;
    try {
      if (!(msg instanceof DocumentList || msg instanceof BulkUpdate || msg instanceof Commit || msg instanceof Optimize)) {
        throw new BradatoException(KernelError.UNDELIVERED_MESSAGE, "The document receiver does not take %s", msg);
      }
      final GroupedMessageId gid = ((GroupedMessage) msg).getGroupedMessageId();
      if (gid != null) {
        openGroups.computeIfAbsent(gid.getGroupId(), g -> new ArrayList<PlatformMessage>()).add(msg);
        if (gid.getNumberOfChildren() != 0) {
          return;
        }
        batch = openGroups.remove(gid.getGroupId());
      }
      for (final PlatformMessage m : batch) {
        apply(m);
        applied++;
      }
      if (gid != null) {
        rec.groups.add(gid.getGroupId());
      }
    } catch (final BradatoException | RuntimeException e) {
      for (final PlatformMessage m : batch.subList(applied, batch.size())) {
        rec.failedMessages++;
        rec.failedDocuments += m instanceof DocumentList ? ((DocumentList) m).size() : 0;
      }
      throw e;
    } finally {
      // wakes an audit waiting for the client's completion
      notifyAll();
    }
  }

  private void apply(final PlatformMessage msg) throws BradatoException {
    final ClientRecord rec = record(msg.getClientId());
    if (msg instanceof DocumentList) {
      for (final IngestDocument doc : (DocumentList) msg) {
        rec.documentIds.add(doc.getId());
        apply(doc.getId(), doc, doc.getMode());
      }
    } else if (msg instanceof BulkUpdate) {
      final BulkUpdate bu = (BulkUpdate) msg;
      final List<String> ids = new ArrayList<String>(bu.getDocumentIds());
      if (bu.getQuery() != null) {
        for (final SearchDocument d : search(bu.getQuery())) {
          ids.add(idOf(d));
        }
      }
      for (final String id : ids) {
        apply(id, bu.getDocument(), bu.getDocument().getMode());
      }
    } else if (msg instanceof Commit) {
      final Map<String, SearchDocument> next = new LinkedHashMap<String, SearchDocument>();
      for (final IngestDocument doc : fed.values()) {
        next.put(doc.getId(), toSearchDocument(doc));
      }
      searchable = next;
    }
    // an Optimize has nothing to merge in memory
    rec.messages.add(msg);
  }

  private ClientRecord record(final UUID clientId) {
    ClientRecord rec = clients.get(clientId);
    if (rec == null) {
      rec = new ClientRecord();
      clients.put(clientId, rec);
    }
    return rec;
  }

  /**
   * Applies the fields of {@code doc} to the fed document {@code id} in the given mode.
   */
  private void apply(final String id, final IngestDocument doc, final DocumentMode mode) {
    if (mode == DocumentMode.DELETE) {
      fed.remove(id);
      return;
    }
    IngestDocument target = fed.get(id);
    if (target == null || mode == DocumentMode.ADD || mode == DocumentMode.CREATE) {
      target = new IngestDocument(id);
      fed.put(id, target);
    }
    for (final IngestField field : doc) {
      final IngestField next = new IngestField(field.getName());
      if (mode == DocumentMode.PARTIAL_APPEND_VALUES || mode == DocumentMode.PARTIAL_REMOVE_VALUES) {
        for (final IngestField old : target) {
          if (old.getName().equals(field.getName())) {
            for (final IngestFieldValue v : old) {
              if (mode == DocumentMode.PARTIAL_APPEND_VALUES || !contains(field, v)) {
                next.addValue(v);
              }
            }
          }
        }
      }
      if (mode != DocumentMode.PARTIAL_REMOVE_VALUES) {
        for (final IngestFieldValue v : field) {
          next.addValue(v);
          if (!fields.containsKey(field.getName())) {
            fields.put(field.getName(), typeOf(v.getValue()));
          }
        }
      }
      target.setField(next);
    }
  }

  private static boolean contains(final IngestField field, final IngestFieldValue value) {
    for (final IngestFieldValue v : field) {
      if (String.valueOf(v.getValue()).equals(String.valueOf(value.getValue()))) {
        return true;
      }
    }
    return false;
  }

  private static SchemaField.Type typeOf(final Object value) {
    for (final SchemaField.Type t : SchemaField.Type.values()) {
      if (value != null && t.name().equalsIgnoreCase(value.getClass().getSimpleName())) {
        return t;
      }
    }
    return SchemaField.Type.STRING;
  }

  private static SearchDocument toSearchDocument(final IngestDocument doc) {
    final SearchDocument sd = new SearchDocument();
    final SearchField id = new SearchField(ID_FIELD);
    id.addValue(SearchFieldValue.valueOf(doc.getId()));
    sd.setField(id);
    for (final IngestField field : doc) {
      final SearchField sf = new SearchField(field.getName());
      for (final IngestFieldValue v : field) {
        sf.addValue(SearchFieldValue.valueOf(v.getValue()));
      }
      sd.setField(sf);
    }
    return sd;
  }

  /**
   * @return the id of a searchable document
   */
  public static String idOf(final SearchDocument doc) {
    for (final SearchField f : doc) {
      if (ID_FIELD.equals(f.getName())) {
        return String.valueOf(f.getValue(0).getValue());
      }
    }
    return null;
  }

  /**
   * @param query the query, or null for all documents
   * @return the searchable documents that match, in the order they were fed
   * @throws BradatoException for a kind of query the stand-in does not search
   */
  public synchronized List<SearchDocument> search(final Query query) throws BradatoException {
    final List<SearchDocument> hits = new ArrayList<SearchDocument>();
    for (final SearchDocument doc : searchable.values()) {
      if (matches(query, doc)) {
        hits.add(doc);
      }
    }
    return hits;
  }

  private static boolean matches(final Query query, final SearchDocument doc) throws BradatoException {
    if (query == null) {
      return true;
    }
    if (query instanceof QueryString) {
      for (final String term : ((QueryString) query).getQueryString().trim().split("\\s+")) {
        if (!contains(doc, null, term)) {
          return false;
        }
      }
      return true;
    }
    if (query instanceof PhraseQuery && ((PhraseQuery) query).getPhrase() instanceof PhraseTerm) {
      return contains(doc, ((PhraseQuery) query).getField(), ((PhraseTerm) ((PhraseQuery) query).getPhrase()).getText());
    }
    throw new BradatoException(SearchEngineError.ENGINE_ERROR, "The stand-in does not search %s", query);
  }

  /**
   * @param field the field to look in, or null for all
   */
  private static boolean contains(final SearchDocument doc, final String field, final String term) {
    final String t = term.toLowerCase(Locale.ROOT);
    for (final SearchField f : doc) {
      if (field == null || field.equals(f.getName())) {
        for (final SearchFieldValue v : f) {
          if (String.valueOf(v.getValue()).toLowerCase(Locale.ROOT).contains(t)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * @return a schema of the given name with the fields of the documents fed so far
   */
  public synchronized Schema getSchema(final String name) {
    final Schema schema = new Schema(name);
    for (final Map.Entry<String, SchemaField.Type> e : fields.entrySet()) {
      schema.addField(new SchemaField(e.getKey(), e.getValue()));
    }
    return schema;
  }
}
