package com.bradato.sdk.search.facet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Counts the documents whose field value falls in each of the given ranges. Iterating gives the
 * ranges in the order they were added.
 */
public class RangeFacetRequest extends FacetRequest implements Iterable<FacetRange> {

  private static final long serialVersionUID = 2004619930214486815L;

  /**
   * Keeps order and duplicates. Each range's position is the ordinal of its RangeFacetBucket.
   */
  private final List<FacetRange> ranges = new ArrayList<FacetRange>();

  public void add(final FacetRange range) {
    ranges.add(range);
  }

  @Override
  public Iterator<FacetRange> iterator() {
    return ranges.iterator();
  }

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + ranges.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    // The cast cannot fail: super.equals has already required the same class.
    return super.equals(obj) && ranges.equals(((RangeFacetRequest) obj).ranges);
  }
}
