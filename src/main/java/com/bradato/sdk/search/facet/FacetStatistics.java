package com.bradato.sdk.search.facet;

import com.bradato.util.ObjectUtils;

import java.io.Serializable;

/**
 * Statistics of the numeric values of a facet field over the matching documents: how many values
 * there are, their minimum, maximum, sum and sum of squares.
 */
public class FacetStatistics implements Serializable {

  private static final long serialVersionUID = 8812049531634925471L;

  private long count;
  private Number min;
  private Number max;
  /**
   * Doubles, so mean = sum / count and variance = sumOfSquares / count − mean². Example: values 2
   * and 4 give count 2, sum 6, sumOfSquares 20, mean 3, variance 1.
   */
  private double sum;
  private double sumOfSquares;

  public long getCount() {
    return count;
  }

  public void setCount(final long count) {
    this.count = count;
  }

  /**
   * @return the least value, or null when there are none
   */
  public Number getMin() {
    return min;
  }

  public void setMin(final Number min) {
    this.min = min;
  }

  /**
   * @return the greatest value, or null when there are none
   */
  public Number getMax() {
    return max;
  }

  public void setMax(final Number max) {
    this.max = max;
  }

  public double getSum() {
    return sum;
  }

  public void setSum(final double sum) {
    this.sum = sum;
  }

  public double getSumOfSquares() {
    return sumOfSquares;
  }

  public void setSumOfSquares(final double sumOfSquares) {
    this.sumOfSquares = sumOfSquares;
  }

  @Override
  public int hashCode() {
    // Count and min are a subset of what equals compares, so equal statistics hash alike.
    return ObjectUtils.hashCode(Long.hashCode(count), min);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof FacetStatistics)) {
      return false;
    }
    final FacetStatistics o = (FacetStatistics) obj;
    // Double.compare makes NaN equal NaN and tells 0.0 from -0.0, which keeps equals reflexive.
    return count == o.count && ObjectUtils.equals(min, o.min) && ObjectUtils.equals(max, o.max)
        && Double.compare(sum, o.sum) == 0 && Double.compare(sumOfSquares, o.sumOfSquares) == 0;
  }

  @Override
  public String toString() {
    return "[count=" + count + ", min=" + min + ", max=" + max + ", sum=" + sum + "]";
  }
}
