/*
 * Keeps IngestDocuments in an ArrayList in the order they were added, and serves size and
 * iteration straight from that list. clone gives the copy a list of its own that holds the same
 * document objects. Adding to one list then leaves the other as it was, but a change to a document
 * shows in both.
 */
package com.bradato.sdk.ingest;

import com.bradato.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A message that carries documents to ingest, in order.
 */
public class DocumentList extends IndexMessage implements Iterable<IngestDocument> {

  private static final long serialVersionUID = -2455309919716418843L;

  private ArrayList<IngestDocument> documents;

  public DocumentList() {
    documents = new ArrayList<IngestDocument>();
  }

  /**
   * @param capacity the number of documents expected
   */
  public DocumentList(final int capacity) {
    // Capacity only sizes the backing array ahead of time; size() is still 0. A negative capacity
    // makes ArrayList throw IllegalArgumentException.
    documents = new ArrayList<IngestDocument>(capacity);
  }

  public void add(final IngestDocument doc) {
    documents.add(doc);
  }

  public int size() {
    return documents.size();
  }

  @Override
  public Iterator<IngestDocument> iterator() {
    return documents.iterator();
  }

  /**
   * The copy has its own list of the same documents.
   */
  @SuppressWarnings("unchecked")
  @Override
  public DocumentList clone() {
    final DocumentList copy = (DocumentList) super.clone();
    // super.clone copies the field by reference, so without this step both messages would add to
    // one list.
    copy.documents = (ArrayList<IngestDocument>) documents.clone();
    return copy;
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), documents);
  }

  @Override
  public boolean equals(final Object obj) {
    // List equality depends on order, so the same documents in a different order are unequal.
    return super.equals(obj) && documents.equals(((DocumentList) obj).documents);
  }

  @Override
  public String toString() {
    return super.toString() + " " + documents.size() + " documents";
  }
}
