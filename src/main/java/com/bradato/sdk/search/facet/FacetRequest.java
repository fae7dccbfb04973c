package com.bradato.sdk.search.facet;

import com.bradato.sdk.search.Sort;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;

/**
 * Asks for a facet: the matching documents counted by the values (terms) of a field into buckets.
 * The buckets are sorted by count or value, in a primary and a secondary order; their number and
 * the least count a bucket needs can be limited, also separately for each node of a distributed
 * index (the raw getters give null when no limit was set). Subclasses count by ranges, filter
 * queries, schema fields, scopes or date intervals instead.
 */
public class FacetRequest implements Serializable {

  private static final long serialVersionUID = -7394521073125643016L;

  /**
   * What the buckets are sorted by.
   */
  public enum SortBy {
    /**
     * COUNT orders buckets by how many documents they hold, VALUE by the term itself. The other
     * key breaks ties, as setSortOrder describes.
     */
    COUNT, VALUE
  }

  /** The shallow mode of a request that was given none. */
  public static final ShallowMode DEFAULT_SAMPLE_MODE = ShallowMode.OFF;

  /** The sort key of a request that was given none. */
  public static final SortBy DEFAULT_SORT_BY = SortBy.COUNT;

  /** The primary sort order of a request that was given none: highest count first. */
  public static final Sort.SortOrder DEFAULT_PRIMARY_SORT = Sort.SortOrder.DESCENDING;

  /** The secondary sort order of a request that was given none. */
  public static final Sort.SortOrder DEFAULT_SECONDARY_SORT = Sort.SortOrder.ASCENDING;

  /** The memory, in bytes, a facet may use by default. */
  public static final long DEFAULT_MAX_MEMORY_USAGE = 524288L;

  private String name;
  private String field;
  private boolean calculateStatistics;
  private boolean facetTokens;
  private boolean facetFinder;
  /**
   * A fresh request counts all matching documents, sorts by count with the highest first, and may
   * use 524288 bytes (512 × 1024).
   */
  private ShallowMode shallowMode = DEFAULT_SAMPLE_MODE;
  private long maxMemoryUsage = DEFAULT_MAX_MEMORY_USAGE;
  private SortBy sortBy = DEFAULT_SORT_BY;
  private Sort.SortOrder primarySortOrder = DEFAULT_PRIMARY_SORT;
  private Sort.SortOrder secondarySortOrder = DEFAULT_SECONDARY_SORT;
  /**
   * These are Integer so that null means no limit was set. The int setters can set a limit but
   * never clear it back to null.
   */
  private Integer maxBuckets;
  private Integer minBucketCount;
  private Integer distributedMaxBuckets;
  private Integer distributedMinBucketCount;

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    // A FacetResponse is built with this name to say which request it answers.
    this.name = name;
  }

  public String getField() {
    return field;
  }

  public void setField(final String field) {
    this.field = field;
  }

  /**
   * @return whether statistics (count, minimum, maximum, sum, sum of squares) of the field's
   *         values are computed
   */
  public boolean isCalculateStatistics() {
    return calculateStatistics;
  }

  public void setCalculateStatistics(final boolean calculateStatistics) {
    this.calculateStatistics = calculateStatistics;
  }

  /**
   * @return whether the tokens of the field's values are counted rather than the whole values
   */
  public boolean isFacetTokens() {
    return facetTokens;
  }

  public void setFacetTokens(final boolean facetTokens) {
    this.facetTokens = facetTokens;
  }

  /**
   * @return whether the facet finder may choose this facet
   */
  public boolean isFacetFinder() {
    return facetFinder;
  }

  public void setFacetFinder(final boolean facetFinder) {
    this.facetFinder = facetFinder;
  }

  public ShallowMode getShallowMode() {
    return shallowMode;
  }

  public void setShallowMode(final ShallowMode shallowMode) {
    this.shallowMode = shallowMode;
  }

  public long getMaxMemoryUsage() {
    return maxMemoryUsage;
  }

  /**
   * In bytes. Any long is stored; nothing here checks its range.
   */
  public void setMaxMemoryUsage(final long maxMemoryUsage) {
    this.maxMemoryUsage = maxMemoryUsage;
  }

  public SortBy getSortBy() {
    return sortBy;
  }

  public Sort.SortOrder getPrimarySortOrder() {
    return primarySortOrder;
  }

  public Sort.SortOrder getSecondarySortOrder() {
    return secondarySortOrder;
  }

  /**
   * @param sortBy what the buckets are sorted by
   * @param primary the order of that key
   * @param secondary the order of the other key, for buckets equal in the first
   */
  public void setSortOrder(final SortBy sortBy, final Sort.SortOrder primary, final Sort.SortOrder secondary) {
    // Key and both orders are only ever set together. No setter changes one of them alone.
    this.sortBy = sortBy;
    this.primarySortOrder = primary;
    this.secondarySortOrder = secondary;
  }

  public Integer getRawMaxBuckets() {
    return maxBuckets;
  }

  /**
   * Any int is stored, including zero or a negative number.
   */
  public void setMaxBuckets(final int maxBuckets) {
    this.maxBuckets = maxBuckets;
  }

  public Integer getRawMinBucketCount() {
    return minBucketCount;
  }

  public void setMinBucketCount(final int minBucketCount) {
    this.minBucketCount = minBucketCount;
  }

  public Integer getRawDistributedMaxBuckets() {
    return distributedMaxBuckets;
  }

  public void setDistributedMaxBuckets(final int distributedMaxBuckets) {
    this.distributedMaxBuckets = distributedMaxBuckets;
  }

  public Integer getRawDistributedMinBucketCount() {
    return distributedMinBucketCount;
  }

  public void setDistributedMinBucketCount(final int distributedMinBucketCount) {
    this.distributedMinBucketCount = distributedMinBucketCount;
  }

  @Override
  public int hashCode() {
    // Uses only class, name and field. These are a subset of what equals compares, so equal
    // requests always hash alike.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(getClass().hashCode(), name), field);
  }

  /**
   * Requests are equal when they are of the same class with the same settings; subclasses compare
   * their own state as well.
   */
  @Override
  public boolean equals(final Object obj) {
    // The exact class check lets subclasses cast obj after super.equals, and keeps a subclass from
    // ever equalling a plain FacetRequest.
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    final FacetRequest o = (FacetRequest) obj;
    return ObjectUtils.equals(name, o.name) && ObjectUtils.equals(field, o.field)
        && calculateStatistics == o.calculateStatistics && facetTokens == o.facetTokens && facetFinder == o.facetFinder
        && shallowMode == o.shallowMode && maxMemoryUsage == o.maxMemoryUsage && sortBy == o.sortBy
        && primarySortOrder == o.primarySortOrder && secondarySortOrder == o.secondarySortOrder
        && ObjectUtils.equals(maxBuckets, o.maxBuckets) && ObjectUtils.equals(minBucketCount, o.minBucketCount)
        && ObjectUtils.equals(distributedMaxBuckets, o.distributedMaxBuckets)
        && ObjectUtils.equals(distributedMinBucketCount, o.distributedMinBucketCount);
  }

  @Override
  public String toString() {
    // Example: a FacetRequest named "brand" on field "brand_s" gives "FacetRequest[brand,
    // field=brand_s]".
    return getClass().getSimpleName() + "[" + name + ", field=" + field + "]";
  }
}
