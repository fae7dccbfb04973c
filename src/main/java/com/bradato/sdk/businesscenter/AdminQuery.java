/*
 * Holds the parts of an admin-store search as plain mutable properties, with three nested value
 * classes for filters, sort fields and facets. Each nested class is immutable and defines equals,
 * hashCode and toString from its fields, so queries built with equal parts compare equal and print
 * readably. The outer query compares all five properties in equals and feeds only the query text
 * and filters into hashCode.
 */
package com.bradato.sdk.businesscenter;

import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * A search over the objects of the administration store (such as dictionary entries): a query
 * text, field filters, sort fields, facets, and the revisions to look in.
 */
public class AdminQuery implements Serializable {

  private static final long serialVersionUID = 7749245119406812573L;

  /**
   * Keeps the objects whose field has one of the values.
   */
  public static class Filter implements Serializable {

    private static final long serialVersionUID = -1817385930150386544L;

    private final String field;
    /**
     * The caller's array is kept as given; equality and hashing compare its contents through the
     * Arrays helpers, not the array reference.
     */
    private final String[] values;

    public Filter(final String field, final String[] values) {
      this.field = field;
      this.values = values;
    }

    public String getField() {
      return field;
    }

    public String[] getValues() {
      return values;
    }

    @Override
    public int hashCode() {
      // Arrays.hashCode makes two filters with equal values in the same order hash alike even when
      // they hold different array objects.
      return ObjectUtils.hashCode(Arrays.hashCode(values), field);
    }

    @Override
    public boolean equals(final Object obj) {
      // Value order matters: a filter on ["en", "de"] does not equal one on ["de", "en"].
      return obj instanceof Filter && ObjectUtils.equals(field, ((Filter) obj).field)
          && Arrays.equals(values, ((Filter) obj).values);
    }

    @Override
    public String toString() {
      // For example, field "lang" with values en and de prints as "lang=[en, de]".
      return field + "=" + Arrays.toString(values);
    }
  }

  /**
   * Sorts the objects by a field.
   */
  public static class Sort implements Serializable {

    private static final long serialVersionUID = 2208813464950213705L;

    private final String field;
    private final boolean ascending;

    public Sort(final String field, final boolean ascending) {
      this.field = field;
      this.ascending = ascending;
    }

    public String getField() {
      return field;
    }

    public boolean isAscending() {
      return ascending;
    }

    @Override
    public int hashCode() {
      // The direction enters the hash as 1 for ascending and 0 for descending.
      return ObjectUtils.hashCode(ascending ? 1 : 0, field);
    }

    @Override
    public boolean equals(final Object obj) {
      return obj instanceof Sort && ObjectUtils.equals(field, ((Sort) obj).field) && ascending == ((Sort) obj).ascending;
    }

    @Override
    public String toString() {
      // For example, new Sort("title", false) prints as "title desc".
      return field + (ascending ? " asc" : " desc");
    }
  }

  /**
   * Counts the objects by the values of a field, in at most the given number of buckets.
   */
  public static class Facet implements Serializable {

    private static final long serialVersionUID = -5040297730468312264L;

    private final String field;
    private final int maxBuckets;

    public Facet(final String field, final int maxBuckets) {
      this.field = field;
      this.maxBuckets = maxBuckets;
    }

    public String getField() {
      return field;
    }

    public int getMaxBuckets() {
      return maxBuckets;
    }

    @Override
    public int hashCode() {
      return ObjectUtils.hashCode(maxBuckets, field);
    }

    @Override
    public boolean equals(final Object obj) {
      return obj instanceof Facet && ObjectUtils.equals(field, ((Facet) obj).field)
          && maxBuckets == ((Facet) obj).maxBuckets;
    }

    @Override
    public String toString() {
      // For example, new Facet("type", 10) prints as "type/10".
      return field + "/" + maxBuckets;
    }
  }

  private String query;
  private List<Filter> filters;
  private List<Sort> sort;
  private List<Facet> facets;
  /**
   * The revisions to search in; null leaves the choice to the store.
   */
  private Set<RevisionStatus> version;

  public String getQuery() {
    return query;
  }

  public void setQuery(final String query) {
    this.query = query;
  }

  public List<Filter> getFilters() {
    return filters;
  }

  public void setFilters(final List<Filter> filters) {
    this.filters = filters;
  }

  public List<Sort> getSort() {
    return sort;
  }

  public void setSort(final List<Sort> sort) {
    this.sort = sort;
  }

  public List<Facet> getFacets() {
    return facets;
  }

  public void setFacets(final List<Facet> facets) {
    this.facets = facets;
  }

  /**
   * @return the revisions to search, or null for the store's default
   */
  public Set<RevisionStatus> getVersion() {
    return version;
  }

  public void setVersion(final Set<RevisionStatus> version) {
    this.version = version;
  }

  @Override
  public int hashCode() {
    // Only the query text and filters are hashed, so queries that differ only in sort, facets or
    // version share a hash but still compare unequal; equal queries always hash alike.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(0, query), filters);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof AdminQuery)) {
      return false;
    }
    final AdminQuery o = (AdminQuery) obj;
    // All five properties must match, with lists compared element by element through the nested
    // classes' equals.
    return ObjectUtils.equals(query, o.query) && ObjectUtils.equals(filters, o.filters)
        && ObjectUtils.equals(sort, o.sort) && ObjectUtils.equals(facets, o.facets)
        && ObjectUtils.equals(version, o.version);
  }

  @Override
  public String toString() {
    // Nested parts print through their own toString, for example "AdminQuery[x,
    // filters=[lang=[en]], sort=[title asc], facets=null, version=null]".
    return "AdminQuery[" + query + ", filters=" + filters + ", sort=" + sort + ", facets=" + facets + ", version="
        + version + "]";
  }
}
