package com.bradato.sdk.search.facet;

import com.bradato.sdk.util.BaseTypesMap;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The result of one {@link FacetRequest}: its buckets in order, the total count over them, the
 * time it took, the field statistics if asked for, and attributes the engine adds.
 */
public class FacetResponse implements Iterable<FacetBucket>, Serializable {

  private static final long serialVersionUID = -4905527003411850712L;

  /**
   * Final and set only by the constructor: it ties this response to its request.
   */
  private final String name;
  private String field;
  private String displayName;
  private long totalCount;
  private long facetTime;
  private BaseTypesMap<String, Object> attributes;
  private FacetStatistics statistics;
  /**
   * Buckets stay in the order add was called. Iteration and equals follow that order, so the same
   * buckets in another order are unequal.
   */
  private final List<FacetBucket> buckets = new ArrayList<FacetBucket>();

  /**
   * @param name the name of the facet request answered
   */
  public FacetResponse(final String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String getField() {
    return field;
  }

  public void setField(final String field) {
    this.field = field;
  }

  /**
   * @param facet a facet response, or null
   * @return the name to show for the facet: its display name, or its name when it has none (null
   *         for a null facet)
   */
  public static String getDisplayName(final FacetResponse facet) {
    if (facet == null) {
      return null;
    }
    // Example: name "size" with no display name gives "size"; with display name "Size" it gives
    // "Size".
    return facet.displayName != null ? facet.displayName : facet.name;
  }

  public void setDisplayName(final String displayName) {
    this.displayName = displayName;
  }

  public long getTotalCount() {
    return totalCount;
  }

  public void setTotalCount(final long totalCount) {
    this.totalCount = totalCount;
  }

  /**
   * @return the time the facet took, in milliseconds
   */
  public long getFacetTime() {
    return facetTime;
  }

  public void setFacetTime(final long facetTime) {
    this.facetTime = facetTime;
  }

  /**
   * @return the attributes, or null when none were set
   */
  public Map<String, Object> getAttributes() {
    // Returns the stored map itself, so changes made through it change this response.
    return attributes;
  }

  public void setAttributes(final BaseTypesMap<String, Object> attributes) {
    this.attributes = attributes;
  }

  public FacetStatistics getStatistics() {
    return statistics;
  }

  public void setStatistics(final FacetStatistics statistics) {
    this.statistics = statistics;
  }

  public void add(final FacetBucket bucket) {
    buckets.add(bucket);
  }

  @Override
  public Iterator<FacetBucket> iterator() {
    // Iterates the live list. Removing through the iterator removes the bucket from this response.
    return buckets.iterator();
  }

  @Override
  public int hashCode() {
    // Name and buckets are a subset of what equals compares, so equal responses hash alike.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(0, name), buckets);
  }

  /**
   * Responses are equal when they have the same content; the display name counts as what
   * {@link #getDisplayName(FacetResponse)} gives.
   */
  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof FacetResponse)) {
      return false;
    }
    final FacetResponse o = (FacetResponse) obj;
    // The display name goes through getDisplayName, so "size" with none equals "size" with display
    // name "size".
    return ObjectUtils.equals(name, o.name) && ObjectUtils.equals(field, o.field)
        && ObjectUtils.equals(getDisplayName(this), getDisplayName(o)) && totalCount == o.totalCount
        && facetTime == o.facetTime && ObjectUtils.equals(attributes, o.attributes)
        && ObjectUtils.equals(statistics, o.statistics) && buckets.equals(o.buckets);
  }

  @Override
  public String toString() {
    return "FacetResponse[" + name + ", total=" + totalCount + ", buckets=" + buckets + "]";
  }
}
