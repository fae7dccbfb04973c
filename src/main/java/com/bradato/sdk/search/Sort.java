package com.bradato.sdk.search;

import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;

/**
 * Sorts results by a field expression, in ascending or descending order, with the documents
 * that have no value first, last, or where the engine puts them by default.
 */
public class Sort implements Serializable {

  private static final long serialVersionUID = -2563170962145083312L;

  /**
   * The direction of a sort.
   */
  public enum SortOrder {
    ASCENDING, DESCENDING
  }

  /**
   * Where documents without a value go.
   */
  public enum NullSortOrder {
    DEFAULT, FIRST, LAST
  }

  /** The order of a sort that was given none. */
  public static final SortOrder DEFAULT_ORDER = SortOrder.ASCENDING;

  private final FieldExpression field;
  private final SortOrder order;
  private final NullSortOrder nullOrder;

  public Sort(final FieldExpression field, final SortOrder order, final NullSortOrder nullOrder) {
    this.field = field;
    this.order = order;
    this.nullOrder = nullOrder;
  }

  public FieldExpression getField() {
    return field;
  }

  public SortOrder getOrder() {
    return order;
  }

  public NullSortOrder getNullOrder() {
    return nullOrder;
  }

  @Override
  public int hashCode() {
    // Each field is folded in turn into the hash of the ones before it, matching the three fields
    // compared in equals.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(ObjectUtils.hashCode(0, field), order), nullOrder);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof Sort)) {
      return false;
    }
    final Sort o = (Sort) obj;
    return ObjectUtils.equals(field, o.field) && order == o.order && nullOrder == o.nullOrder;
  }

  @Override
  public String toString() {
    // Prints, for example, "price DESCENDING nulls LAST".
    return field + " " + order + " nulls " + nullOrder;
  }
}
