package com.bradato.sdk.search.facet;

import java.io.Serializable;

/**
 * One bucket of a facet: the number of matching documents it holds. Subclasses say what the
 * bucket stands for.
 */
public abstract class FacetBucket implements Serializable {

  private static final long serialVersionUID = -2631843917450220386L;

  private final long count;

  protected FacetBucket(final long count) {
    this.count = count;
  }

  public long getCount() {
    return count;
  }

  /**
   * Buckets are equal when they are of the same class with the same count; subclasses compare
   * what they stand for as well.
   */
  @Override
  public boolean equals(final Object obj) {
    // Exact class match rather than instanceof, so a subclass may cast obj once this returns true,
    // and buckets of different kinds never match.
    return obj != null && obj.getClass() == getClass() && count == ((FacetBucket) obj).count;
  }

  @Override
  public int hashCode() {
    // The class is folded in so that equal counts in different bucket kinds usually hash apart.
    return 31 * getClass().hashCode() + Long.hashCode(count);
  }
}
