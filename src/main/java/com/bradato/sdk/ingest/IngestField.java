package com.bradato.sdk.ingest;

import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * A named field of an {@link IngestDocument} with its values in order and an optional language
 * that applies to values without their own.
 */
public class IngestField implements Iterable<IngestFieldValue>, Serializable {

  private static final long serialVersionUID = -806214755186002478L;

  private final String name;
  private Locale locale;
  /**
   * A list, so duplicate values are kept in the order added.
   */
  private final List<IngestFieldValue> values = new ArrayList<IngestFieldValue>();

  public IngestField(final String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public Locale getLocale() {
    return locale;
  }

  public void setLocale(final Locale locale) {
    this.locale = locale;
  }

  public void addValue(final IngestFieldValue value) {
    values.add(value);
  }

  public int size() {
    return values.size();
  }

  public IngestFieldValue getValue(final int index) {
    // An index outside 0 to size()-1 throws IndexOutOfBoundsException.
    return values.get(index);
  }

  @Override
  public Iterator<IngestFieldValue> iterator() {
    return values.iterator();
  }

  /**
   * @return the estimated size of the name and values in bytes (see
   *         {@link IngestFieldValue#getEstimatedSize()})
   */
  long getEstimatedSize() {
    // E.g. name "tags" with values "a" and "bc" gives 4 + 1 + 2 = 7.
    long size = name == null ? 0 : name.length();
    for (final IngestFieldValue value : values) {
      size += value.getEstimatedSize();
    }
    return size;
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(values.hashCode(), name), locale);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof IngestField)) {
      return false;
    }
    final IngestField o = (IngestField) obj;
    return ObjectUtils.equals(name, o.name) && ObjectUtils.equals(locale, o.locale) && values.equals(o.values);
  }

  @Override
  public String toString() {
    return name + "=" + values;
  }
}
