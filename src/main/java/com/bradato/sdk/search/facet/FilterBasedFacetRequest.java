package com.bradato.sdk.search.facet;

import com.bradato.sdk.search.query.Query;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts the documents that each of the given filter queries matches, one bucket per label.
 * Iterating gives the labels and filters in the order they were added.
 */
public class FilterBasedFacetRequest extends FacetRequest implements Iterable<Map.Entry<String, Query>> {

  private static final long serialVersionUID = -3357409118247920412L;

  /**
   * Keeps first-insertion order. Adding a label again replaces its filter but keeps its place.
   */
  private final LinkedHashMap<String, Query> filters = new LinkedHashMap<String, Query>();

  /**
   * Adds a bucket; a label added before gets the new filter.
   */
  public void add(final String label, final Query filter) {
    filters.put(label, filter);
  }

  @Override
  public Iterator<Map.Entry<String, Query>> iterator() {
    return filters.entrySet().iterator();
  }

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + filters.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    // The cast cannot fail: super.equals has already required the same class.
    return super.equals(obj) && filters.equals(((FilterBasedFacetRequest) obj).filters);
  }
}
