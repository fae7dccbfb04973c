package com.bradato.sdk.search;

import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Collapses the results that share a value of a field: of each group only the first rows
 * documents (by the group sort) are kept, either in the result list in place of the group
 * (COLLAPSE) or as the child documents of one document per group (GROUP). Facets count the
 * collapsed results unless facet is turned off. By default one row is kept and facets count.
 */
public class FieldCollapse implements Serializable {

  private static final long serialVersionUID = 5072196183046582911L;

  /**
   * How the kept documents of a group are returned.
   */
  public enum Mode {
    COLLAPSE, GROUP
  }

  private Mode mode = Mode.COLLAPSE;
  private String field;
  private int rows = 1;
  private boolean facet = true;
  /**
   * Empty means no order is given within a group. setSort keeps the caller's list itself, so later
   * changes to that list show here.
   */
  private List<Sort> sort = new ArrayList<Sort>();

  /**
   * @param field the field whose values form the groups
   */
  public FieldCollapse(final String field) {
    this.field = field;
  }

  public Mode getMode() {
    return mode;
  }

  public void setMode(final Mode mode) {
    this.mode = mode;
  }

  public String getField() {
    return field;
  }

  public void setField(final String field) {
    this.field = field;
  }

  public int getRows() {
    return rows;
  }

  public void setRows(final int rows) {
    this.rows = rows;
  }

  public boolean isFacet() {
    return facet;
  }

  public void setFacet(final boolean facet) {
    this.facet = facet;
  }

  /**
   * @return the order of the documents within a group
   */
  public List<Sort> getSort() {
    return sort;
  }

  public void setSort(final List<Sort> sort) {
    this.sort = sort;
  }

  @Override
  public int hashCode() {
    // Seeds the hash with rows and mixes in field and mode. It leaves out facet and sort, which
    // equals still compares, so unequal collapses may share a hash.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(rows, field), mode);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof FieldCollapse)) {
      return false;
    }
    final FieldCollapse o = (FieldCollapse) obj;
    return mode == o.mode && ObjectUtils.equals(field, o.field) && rows == o.rows && facet == o.facet
        && ObjectUtils.equals(sort, o.sort);
  }

  @Override
  public String toString() {
    return "FieldCollapse[" + field + ", " + mode + ", rows=" + rows + ", sort=" + sort + "]";
  }
}
