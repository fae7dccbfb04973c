package com.bradato.sdk.search.facet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Counts the matching documents by the date in a field, in buckets of the given intervals (such
 * as one bucket a month, or one every 6 hours).
 */
public class DateFacetRequest extends FacetRequest {

  private static final long serialVersionUID = 3925012483276610558L;

  /**
   * The unit of an interval.
   */
  public enum DateFacetResolution {
    SECOND, MINUTE, HOUR, DAY, WEEK, MONTH, YEAR
  }

  /**
   * An interval: a number of steps of a unit.
   */
  public static class DateFacetInterval implements Serializable {

    private static final long serialVersionUID = -790124612359281745L;

    private final DateFacetResolution resolution;
    /**
     * The number of resolution units in one bucket. For example, HOUR with step 6 gives one bucket
     * every 6 hours.
     */
    private final int step;

    public DateFacetInterval(final DateFacetResolution resolution, final int step) {
      this.resolution = resolution;
      this.step = step;
    }

    public DateFacetResolution getResolution() {
      return resolution;
    }

    public int getStep() {
      return step;
    }

    @Override
    public int hashCode() {
      // The enum hash is identity-based, so this value can differ between JVM runs. It is meant
      // for use within one process only.
      return 31 * resolution.hashCode() + step;
    }

    @Override
    public boolean equals(final Object obj) {
      return obj instanceof DateFacetInterval && resolution == ((DateFacetInterval) obj).resolution
          && step == ((DateFacetInterval) obj).step;
    }

    @Override
    public String toString() {
      // Prints, for example, "6 HOUR".
      return step + " " + resolution;
    }
  }

  private List<DateFacetInterval> intervals = new ArrayList<DateFacetInterval>();

  public Iterable<DateFacetInterval> getIntervals() {
    // Returns the stored list itself, typed as Iterable so it is read-only through this getter.
    return intervals;
  }

  public void setIntervals(final List<DateFacetInterval> intervals) {
    // Stores the caller's list without copying it. Later changes the caller makes to that list
    // show up in this request.
    this.intervals = intervals;
  }

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + intervals.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    // The cast relies on super.equals having rejected objects that are not DateFacetRequest.
    return super.equals(obj) && intervals.equals(((DateFacetRequest) obj).intervals);
  }
}
