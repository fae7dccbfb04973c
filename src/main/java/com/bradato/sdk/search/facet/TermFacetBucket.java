package com.bradato.sdk.search.facet;

import com.bradato.sdk.geo.Point;
import com.bradato.util.ObjectUtils;

import java.util.Date;

/**
 * The bucket of one value (term) of the facet field. The value is a string, number, date, boolean
 * or point, and is what the bucket sorts by.
 */
public class TermFacetBucket extends FacetBucket {

  private static final long serialVersionUID = 1864306915281573470L;

  /**
   * Only String, Number, Date, Boolean or Point can be stored, because only the private
   * constructor takes Object.
   */
  private final Object value;

  /**
   * A bare null does not compile here because the overloads are ambiguous. Cast it to pick one.
   */
  public TermFacetBucket(final String value, final long count) {
    // Without the cast to Object this call would resolve to this same constructor, which Java
    // rejects.
    this((Object) value, count);
  }

  public TermFacetBucket(final Number value, final long count) {
    this((Object) value, count);
  }

  public TermFacetBucket(final Date value, final long count) {
    this((Object) value, count);
  }

  public TermFacetBucket(final Boolean value, final long count) {
    this((Object) value, count);
  }

  public TermFacetBucket(final Point value, final long count) {
    this((Object) value, count);
  }

  private TermFacetBucket(final Object value, final long count) {
    super(count);
    this.value = value;
  }

  /**
   * @return the value of the bucket
   */
  public Object getSortValue() {
    return value;
  }

  @Override
  public boolean equals(final Object obj) {
    return super.equals(obj) && ObjectUtils.equals(value, ((TermFacetBucket) obj).value);
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), value);
  }

  @Override
  public String toString() {
    // Example: value "red" with count 7 gives "red (7)".
    return value + " (" + getCount() + ")";
  }
}
