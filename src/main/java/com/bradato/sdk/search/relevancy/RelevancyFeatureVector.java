package com.bradato.sdk.search.relevancy;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The values of the relevancy features computed for one result document, in the order they were
 * added.
 */
public class RelevancyFeatureVector implements Serializable {

  private static final long serialVersionUID = -8470185286346651802L;

  @JsonProperty
  private final List<String> names;
  /**
   * Only the first size() entries are meaningful; the array may be longer, and its length is
   * always at least 1 so that doubling in addFeature grows it.
   */
  private float[] values;

  public RelevancyFeatureVector() {
    this(8);
  }

  /**
   * @param capacity the number of features expected
   */
  public RelevancyFeatureVector(final int capacity) {
    names = new ArrayList<String>(capacity);
    // A capacity of 0 still gives length 1; doubling a length of 0 would stay 0 and the first
    // addFeature would write past the end.
    values = new float[Math.max(capacity, 1)];
  }

  public int size() {
    return names.size();
  }

  public String getFeatureName(final int i) {
    return names.get(i);
  }

  /**
   * @param i the index of a feature, below {@link #size()}
   */
  public float getFeatureValue(final int i) {
    // The array can be longer than size(), so without this check an index past the last feature
    // would quietly return a spare slot instead of failing.
    if (i >= names.size()) {
      throw new IndexOutOfBoundsException("Feature " + i + " of " + names.size());
    }
    return values[i];
  }

  public void addFeature(final String name, final float value) {
    // When full the array doubles, e.g. 8 slots become 16 on the ninth feature.
    if (names.size() == values.length) {
      values = Arrays.copyOf(values, values.length * 2);
    }
    // The value goes in before the name is added, because names.size() is the index of the new
    // slot.
    values[names.size()] = value;
    names.add(name);
  }

  /** The values Jackson writes, one for each name. */
  @JsonProperty("values")
  private float[] featureValues() {
    return Arrays.copyOf(values, names.size());
  }

  /** Reads the values back, keeping room for one more as the constructor does. */
  @JsonProperty("values")
  private void featureValues(final float[] values) {
    this.values = Arrays.copyOf(values, Math.max(values.length, 1));
  }

  @Override
  public int hashCode() {
    // Spare slots past size() are left out, so vectors of the same features hash alike whatever
    // their capacity.
    return 31 * names.hashCode() + Arrays.hashCode(Arrays.copyOf(values, names.size()));
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof RelevancyFeatureVector)) {
      return false;
    }
    final RelevancyFeatureVector o = (RelevancyFeatureVector) obj;
    // Only the first size() values are compared, so spare capacity never affects equality.
    return names.equals(o.names) && Arrays.equals(values, 0, names.size(), o.values, 0, names.size());
  }

  @Override
  public String toString() {
    final StringBuilder b = new StringBuilder("[");
    for (int i = 0; i < names.size(); i++) {
      b.append(i == 0 ? "" : ", ").append(names.get(i)).append('=').append(values[i]);
    }
    return b.append(']').toString();
  }
}
