package com.bradato.sdk.ingest;

import com.bradato.sdk.esb.WorkflowQueue;
import com.bradato.sdk.search.query.Query;
import com.bradato.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies one document to many: the documents with the given ids, and those the query finds
 * (searched through the query workflows, in the given schema and zones), are updated with the
 * document's fields in its mode, or deleted when its mode is DELETE.
 */
public class BulkUpdate extends IndexMessage {

  private static final long serialVersionUID = -1493836549237958216L;

  private final IngestDocument document;
  private Query query;
  private WorkflowQueue queryWorkflowQueue;
  private String schemaName;
  /**
   * Declared as ArrayList rather than List so that clone() can copy them.
   */
  private ArrayList<String> zones = new ArrayList<String>();
  private ArrayList<String> documentIds = new ArrayList<String>();

  /**
   * Applies an empty document without an id in mode ADD.
   */
  public BulkUpdate() {
    this(null);
  }

  /**
   * @param document the document to apply; null for an empty one without an id in mode ADD
   */
  public BulkUpdate(final IngestDocument document) {
    // Putting a document here in place of null lets getDocument and setDocumentMode skip null
    // checks.
    this.document = document == null ? new IngestDocument(null) : document;
  }

  /**
   * @return the document to apply, never null
   */
  public IngestDocument getDocument() {
    return document;
  }

  /**
   * Sets the mode of the document to apply.
   */
  public void setDocumentMode(final DocumentMode mode) {
    // Changes the document itself; on a clone, which shares it, this changes the original's mode
    // too.
    document.setMode(mode);
  }

  public Query getQuery() {
    return query;
  }

  public void setQuery(final Query query) {
    this.query = query;
  }

  public WorkflowQueue getQueryWorkflowQueue() {
    return queryWorkflowQueue;
  }

  public void setQueryWorkflowQueue(final WorkflowQueue queryWorkflowQueue) {
    this.queryWorkflowQueue = queryWorkflowQueue;
  }

  public void setQueryWorkflowQueue(final String... workflows) {
    // Replaces any queue set before with a new one of just these workflows.
    this.queryWorkflowQueue = new WorkflowQueue(workflows);
  }

  public String getSchemaName() {
    return schemaName;
  }

  public void setSchemaName(final String schemaName) {
    this.schemaName = schemaName;
  }

  public List<String> getZones() {
    // The live list: changes through it change this message, as with getDocumentIds.
    return zones;
  }

  public void addZone(final String zone) {
    zones.add(zone);
  }

  public List<String> getDocumentIds() {
    return documentIds;
  }

  public void addDocumentId(final String id) {
    documentIds.add(id);
  }

  /**
   * The copy has its own lists of zones and ids; the document and query are shared.
   */
  @SuppressWarnings("unchecked")
  @Override
  public BulkUpdate clone() {
    final BulkUpdate copy = (BulkUpdate) super.clone();
    copy.zones = (ArrayList<String>) zones.clone();
    copy.documentIds = (ArrayList<String>) documentIds.clone();
    return copy;
  }

  @Override
  public int hashCode() {
    // Only document and query are hashed; equals compares these too, so equal messages still hash
    // alike.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(super.hashCode(), document), query);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!super.equals(obj)) {
      return false;
    }
    final BulkUpdate o = (BulkUpdate) obj;
    return document.equals(o.document) && ObjectUtils.equals(query, o.query)
        && ObjectUtils.equals(queryWorkflowQueue, o.queryWorkflowQueue) && ObjectUtils.equals(schemaName, o.schemaName)
        && zones.equals(o.zones) && documentIds.equals(o.documentIds);
  }

  @Override
  public String toString() {
    return super.toString() + " query=" + query + " ids=" + documentIds + " document=" + document;
  }
}
