/*
 * Holds one page of query results in the order they were added, alongside three numbers set
 * separately: the total found, the highest score and the page's starting offset. Nothing ties
 * these numbers to the list's size, so a caller must fill in both. For example, offset 20, size 10
 * and numberFound 57 describe results 21 to 30 of 57.
 */
package com.bradato.sdk.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The result documents of a query, in order, with the number of documents found in all (which may
 * exceed those returned), the highest score, and the offset of the first document in the full
 * result list.
 */
public class SearchDocumentList implements Iterable<SearchDocument>, Serializable {

  private static final long serialVersionUID = 7465702159146307236L;

  private final List<SearchDocument> documents = new ArrayList<SearchDocument>();
  private long numberFound;
  private float maxScore;
  private long offset;

  public void add(final SearchDocument doc) {
    documents.add(doc);
  }

  /**
   * Delegates to the backing ArrayList, so an index outside 0 to size()-1 throws
   * IndexOutOfBoundsException.
   */
  public SearchDocument get(final int i) {
    return documents.get(i);
  }

  public int size() {
    return documents.size();
  }

  @Override
  public Iterator<SearchDocument> iterator() {
    return documents.iterator();
  }

  public long getNumberFound() {
    return numberFound;
  }

  public void setNumberFound(final long numberFound) {
    this.numberFound = numberFound;
  }

  public float getMaxScore() {
    return maxScore;
  }

  public void setMaxScore(final float maxScore) {
    this.maxScore = maxScore;
  }

  public long getOffset() {
    return offset;
  }

  public void setOffset(final long offset) {
    this.offset = offset;
  }

  @Override
  public int hashCode() {
    // Uses only the documents and the total found, while equals compares more fields. Lists that
    // are equal always agree on these two, so equal lists still hash alike.
    return 31 * documents.hashCode() + Long.hashCode(numberFound);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof SearchDocumentList)) {
      return false;
    }
    final SearchDocumentList o = (SearchDocumentList) obj;
    // Float.compare treats two NaN scores as equal and tells 0.0 from -0.0, unlike ==.
    return documents.equals(o.documents) && numberFound == o.numberFound
        && Float.compare(maxScore, o.maxScore) == 0 && offset == o.offset;
  }

  @Override
  public String toString() {
    return "SearchDocumentList[found=" + numberFound + ", offset=" + offset + ", " + documents + "]";
  }
}
