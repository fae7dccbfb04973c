/*
 * Pairs a field name, fixed at construction, with its values kept in insertion order. Values can
 * only be appended, never removed or replaced.
 */
package com.bradato.sdk.search;

import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A field of a {@link SearchDocument}: its name and its values in order.
 */
public class SearchField implements Iterable<SearchFieldValue>, Serializable {

  private static final long serialVersionUID = 8532619487322041863L;

  private final String name;
  private final List<SearchFieldValue> values = new ArrayList<SearchFieldValue>();

  public SearchField(final String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public int size() {
    return values.size();
  }

  public SearchFieldValue getValue(final int i) {
    return values.get(i);
  }

  public void addValue(final SearchFieldValue value) {
    values.add(value);
  }

  @Override
  public Iterator<SearchFieldValue> iterator() {
    return values.iterator();
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(values.hashCode(), name);
  }

  @Override
  public boolean equals(final Object obj) {
    // Two fields match only with the same name and the same values in the same order, so a field
    // holding [a, b] differs from one holding [b, a].
    return obj instanceof SearchField && ObjectUtils.equals(name, ((SearchField) obj).name)
        && values.equals(((SearchField) obj).values);
  }

  @Override
  public String toString() {
    // Prints as name=[v1, v2], relying on the list's own formatting of the values.
    return name + "=" + values;
  }
}
