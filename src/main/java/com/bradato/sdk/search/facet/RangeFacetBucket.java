/*
 * Holds one range bucket: the FacetRange it counts, its count and its position, with label and
 * bounds read through to that range; two buckets are equal only when class, count, ordinal and
 * range all match.
 */
package com.bradato.sdk.search.facet;

import com.bradato.util.ObjectUtils;

/**
 * The bucket of one range of a {@link RangeFacetRequest}; its ordinal is the position of the
 * range in the request.
 */
public class RangeFacetBucket extends FacetBucket {

  private static final long serialVersionUID = -5213606460793106728L;

  /**
   * Must not be null, since getLabel and both bound getters call it directly.
   */
  private final FacetRange range;
  private final int ordinal;

  public RangeFacetBucket(final FacetRange range, final long count, final int ordinal) {
    super(count);
    this.range = range;
    this.ordinal = ordinal;
  }

  public int getOrdinal() {
    return ordinal;
  }

  public String getLabel() {
    return range.getLabel();
  }

  public Object getMinValue() {
    return range.getMinValue();
  }

  public Object getMaxValue() {
    return range.getMaxValue();
  }

  @Override
  public boolean equals(final Object obj) {
    // The superclass checks the exact class first, so both casts here always succeed.
    return super.equals(obj) && ordinal == ((RangeFacetBucket) obj).ordinal
        && ObjectUtils.equals(range, ((RangeFacetBucket) obj).range);
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode() + ordinal, range);
  }

  @Override
  public String toString() {
    return range + " (" + getCount() + ")";
  }
}
