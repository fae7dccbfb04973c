package com.bradato.sdk.search.facet;

import com.bradato.sdk.schema.SchemaField;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts, for each field of the schema, the matching documents that have a value in it (and,
 * with count values, how many values they have). The fields are those named, or those of the
 * given types, narrowed to the real-time, stored, indexed, facet or sort fields as the flags say.
 */
public class SchemaFacetRequest extends FacetRequest {

  private static final long serialVersionUID = 6831049284013516240L;

  /**
   * All flags start false. Each one narrows the chosen fields as the class comment says.
   */
  private boolean realTimeFields;
  private boolean storedFields;
  private boolean indexedFields;
  private boolean facetFields;
  private boolean sortFields;
  private boolean countBuckets;
  private boolean countValues;
  /**
   * Grows only through addSchemaField and is never cleared here.
   */
  private final List<String> schemaFields = new ArrayList<String>();
  private List<SchemaField.Type> schemaTypes = new ArrayList<SchemaField.Type>();

  public boolean isRealTimeFields() {
    return realTimeFields;
  }

  public void setRealTimeFields(final boolean realTimeFields) {
    this.realTimeFields = realTimeFields;
  }

  public boolean isStoredFields() {
    return storedFields;
  }

  public void setStoredFields(final boolean storedFields) {
    this.storedFields = storedFields;
  }

  public boolean isIndexedFields() {
    return indexedFields;
  }

  public void setIndexedFields(final boolean indexedFields) {
    this.indexedFields = indexedFields;
  }

  public boolean isFacetFields() {
    return facetFields;
  }

  public void setFacetFields(final boolean facetFields) {
    this.facetFields = facetFields;
  }

  public boolean isSortFields() {
    return sortFields;
  }

  public void setSortFields(final boolean sortFields) {
    this.sortFields = sortFields;
  }

  /**
   * @return whether the distinct values (buckets) of each field are counted
   */
  public boolean isCountBuckets() {
    return countBuckets;
  }

  public void setCountBuckets(final boolean countBuckets) {
    this.countBuckets = countBuckets;
  }

  /**
   * @return whether the values of each field are counted
   */
  public boolean isCountValues() {
    return countValues;
  }

  public void setCountValues(final boolean countValues) {
    this.countValues = countValues;
  }

  public Iterable<String> getSchemaFields() {
    return schemaFields;
  }

  public void addSchemaField(final String field) {
    schemaFields.add(field);
  }

  public Iterable<SchemaField.Type> getSchemaTypes() {
    return schemaTypes;
  }

  /**
   * Stores the caller's list, so the caller's later changes show here. It must not be null,
   * because equals calls its equals.
   */
  public void setSchemaTypes(final List<SchemaField.Type> schemaTypes) {
    this.schemaTypes = schemaTypes;
  }

  @Override
  public int hashCode() {
    // The schema fields are a subset of what equals compares, so equal requests hash alike.
    return 31 * super.hashCode() + schemaFields.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    if (!super.equals(obj)) {
      return false;
    }
    final SchemaFacetRequest o = (SchemaFacetRequest) obj;
    // Lists are compared in order, so adding the same fields in another order makes requests
    // unequal.
    return realTimeFields == o.realTimeFields && storedFields == o.storedFields && indexedFields == o.indexedFields
        && facetFields == o.facetFields && sortFields == o.sortFields && countBuckets == o.countBuckets
        && countValues == o.countValues && schemaFields.equals(o.schemaFields) && schemaTypes.equals(o.schemaTypes);
  }
}
