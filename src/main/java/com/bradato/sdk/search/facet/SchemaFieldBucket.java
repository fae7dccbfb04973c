package com.bradato.sdk.search.facet;

import com.bradato.util.ObjectUtils;

/**
 * The bucket of one schema field of a {@link SchemaFacetRequest}: the documents that have a value
 * in the field, and the number of values they have.
 */
public class SchemaFieldBucket extends FacetBucket {

  private static final long serialVersionUID = -6080452176839906235L;

  private final String field;
  /**
   * Can exceed count when documents hold several values. Example: 3 documents with 2 values each
   * give count 3, valueCount 6.
   */
  private final long valueCount;

  public SchemaFieldBucket(final String field, final long count, final long valueCount) {
    super(count);
    this.field = field;
    this.valueCount = valueCount;
  }

  public String getField() {
    return field;
  }

  public long getValueCount() {
    return valueCount;
  }

  @Override
  public boolean equals(final Object obj) {
    return super.equals(obj) && valueCount == ((SchemaFieldBucket) obj).valueCount
        && ObjectUtils.equals(field, ((SchemaFieldBucket) obj).field);
  }

  @Override
  public int hashCode() {
    // valueCount is left out of the hash. Equal buckets still hash alike.
    return ObjectUtils.hashCode(super.hashCode(), field);
  }

  @Override
  public String toString() {
    // Example: field "tags" gives "tags (3, 6 values)".
    return field + " (" + getCount() + ", " + valueCount + " values)";
  }
}
