package com.bradato.sdk.search.facet;

import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * A range of numbers or dates that a {@link RangeFacetRequest} counts documents in, with an
 * optional label. A null bound leaves the range open on that side.
 */
public class FacetRange implements Serializable {

  private static final long serialVersionUID = 5528318802946735172L;

  private String label;
  /**
   * Holds only a Number, a Date or null, since the setters accept nothing else.
   */
  private Object minValue;
  private Object maxValue;

  public String getLabel() {
    return label;
  }

  public void setLabel(final String label) {
    this.label = label;
  }

  /**
   * @return the lower bound, a Number or a Date, or null
   */
  public Object getMinValue() {
    return minValue;
  }

  /**
   * Passing a bare null does not compile because the overloads are ambiguous. To clear a bound,
   * cast it first, as in setMinValue((Number) null).
   */
  public void setMinValue(final Number minValue) {
    this.minValue = minValue;
  }

  public void setMinValue(final Date minValue) {
    this.minValue = minValue;
  }

  /**
   * @return the upper bound, a Number or a Date, or null
   */
  public Object getMaxValue() {
    return maxValue;
  }

  public void setMaxValue(final Number maxValue) {
    this.maxValue = maxValue;
  }

  public void setMaxValue(final Date maxValue) {
    this.maxValue = maxValue;
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(ObjectUtils.hashCode(ObjectUtils.hashCode(0, label), minValue), maxValue);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof FacetRange)) {
      return false;
    }
    final FacetRange o = (FacetRange) obj;
    return ObjectUtils.equals(label, o.label) && ObjectUtils.equals(minValue, o.minValue)
        && ObjectUtils.equals(maxValue, o.maxValue);
  }

  @Override
  public String toString() {
    // Example: label "Cheap", bounds 0 and 10 give "Cheap:[0 TO 10]". With no label it is "[0 TO
    // 10]", and an open bound prints as null.
    return (label == null ? "" : label + ":") + "[" + minValue + " TO " + maxValue + "]";
  }
}
