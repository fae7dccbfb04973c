package com.bradato.sdk.search;

import com.bradato.sdk.search.relevancy.RelevancyFeatureVector;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One result of a query: its fields by name (setting a field replaces one of the same name), the
 * relevancy feature values computed for it, and its child documents (such as the members of a
 * collapsed group) with their total number, -1 when unknown.
 */
public class SearchDocument implements Iterable<SearchField>, Serializable {

  private static final long serialVersionUID = -1953081468612049321L;

  private final LinkedHashMap<String, SearchField> fields = new LinkedHashMap<String, SearchField>();
  /**
   * -1 means the number of children is unknown. 0 means there are known to be none.
   */
  private long totalChildren = -1;
  private RelevancyFeatureVector features;
  private final List<SearchDocument> children = new ArrayList<SearchDocument>();

  public void setField(final SearchField field) {
    // A field whose name is already present is replaced in place and keeps its original position.
    // It does not move to the end.
    fields.put(field.getName(), field);
  }

  /**
   * @return the fields in the order they were first set
   */
  @Override
  public Iterator<SearchField> iterator() {
    return fields.values().iterator();
  }

  /**
   * @return the total number of child documents, which may exceed those returned; -1 when unknown
   */
  public long getTotalChildren() {
    return totalChildren;
  }

  public void setTotalChildren(final long totalChildren) {
    this.totalChildren = totalChildren;
  }

  public RelevancyFeatureVector getFeatures() {
    return features;
  }

  public void setFeatures(final RelevancyFeatureVector features) {
    this.features = features;
  }

  /**
   * @return the number of child documents returned
   */
  public int getChildDocumentCount() {
    return children.size();
  }

  public Iterable<SearchDocument> getChildDocuments() {
    return children;
  }

  public void addChildDocument(final SearchDocument child) {
    children.add(child);
  }

  @Override
  public int hashCode() {
    // Hashes fields and children only, leaving out totalChildren and features. The hash stays
    // consistent with equals because it uses a subset of its fields.
    return ObjectUtils.hashCode(fields.hashCode(), children);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof SearchDocument)) {
      return false;
    }
    final SearchDocument o = (SearchDocument) obj;
    return fields.equals(o.fields) && totalChildren == o.totalChildren && ObjectUtils.equals(features, o.features)
        && children.equals(o.children);
  }

  @Override
  public String toString() {
    // Children are listed only when there are any.
    return "SearchDocument" + fields.values() + (children.isEmpty() ? "" : " children=" + children);
  }
}
