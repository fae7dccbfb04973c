package com.bradato.sdk.search.facet;

import com.bradato.sdk.search.query.Query;
import com.bradato.util.ObjectUtils;

/**
 * The bucket of one filter of a {@link FilterBasedFacetRequest}: its label and filter query; its
 * ordinal is the position of the filter in the request.
 */
public class QueryFacetBucket extends FacetBucket {

  private static final long serialVersionUID = 4046217313270866150L;

  private final String label;
  private final Query filter;
  /**
   * The filter's position in the request's iteration order.
   */
  private final int ordinal;

  public QueryFacetBucket(final String label, final Query filter, final long count, final int ordinal) {
    super(count);
    this.label = label;
    this.filter = filter;
    this.ordinal = ordinal;
  }

  public int getOrdinal() {
    return ordinal;
  }

  public String getLabel() {
    return label;
  }

  public Query getFilter() {
    return filter;
  }

  @Override
  public boolean equals(final Object obj) {
    if (!super.equals(obj)) {
      return false;
    }
    final QueryFacetBucket o = (QueryFacetBucket) obj;
    // The ordinal is compared, so the same label and filter at different positions are unequal.
    return ordinal == o.ordinal && ObjectUtils.equals(label, o.label) && ObjectUtils.equals(filter, o.filter);
  }

  @Override
  public int hashCode() {
    // The filter is left out of the hash. Equal buckets still hash alike.
    return ObjectUtils.hashCode(super.hashCode() + ordinal, label);
  }

  @Override
  public String toString() {
    // Example: label "Cheap" with count 12 gives "Cheap (12)".
    return label + " (" + getCount() + ")";
  }
}
