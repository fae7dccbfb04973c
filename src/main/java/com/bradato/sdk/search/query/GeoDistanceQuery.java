package com.bradato.sdk.search.query;

import com.bradato.sdk.geo.DistanceUnits;
import com.bradato.sdk.geo.Point;
import com.bradato.util.ObjectUtils;

/**
 * Matches the documents whose point field lies within a distance of a center. Its text form is
 * {@code geoDistance("field", "longitude,latitude", distance, units)}.
 */
public class GeoDistanceQuery extends Query {

  private static final long serialVersionUID = -2282418047652590339L;

  /** The units of a distance that was given none. */
  public static final DistanceUnits DEFAULT_DISTANCE_UNITS = DistanceUnits.KILOMETERS;

  private String field;
  private Point center;
  /**
   * There is no range check, so a negative or NaN distance is kept as given.
   */
  private double distance;
  /**
   * Kilometers unless set. Setting null leaves no units for the text form or for equals.
   */
  private DistanceUnits distanceUnits = DEFAULT_DISTANCE_UNITS;

  public String getField() {
    return field;
  }

  public void setField(final String field) {
    this.field = field;
  }

  /**
   * @return the center, with the longitude as x and the latitude as y
   */
  public Point getCenter() {
    return center;
  }

  public void setCenter(final Point center) {
    this.center = center;
  }

  public double getDistance() {
    return distance;
  }

  public void setDistance(final double distance) {
    this.distance = distance;
  }

  public DistanceUnits getDistanceUnits() {
    return distanceUnits;
  }

  public void setDistanceUnits(final DistanceUnits distanceUnits) {
    this.distanceUnits = distanceUnits;
  }

  @Override
  public String toString(final boolean full) {
    // The center comes before the distance and the units, as in the text form.
    return QueryText.format("geoDistance", getBoost(), parameters(), full, field, center, distance, distanceUnits);
  }

  @Override
  public int hashCode() {
    // Leaves out the distance and the units. Equals compares them too, so equal queries still hash
    // alike.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(super.hashCode(), field), center);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!super.equals(obj)) {
      return false;
    }
    final GeoDistanceQuery o = (GeoDistanceQuery) obj;
    // Double.compare, unlike ==, treats NaN as equal to NaN and treats 0.0 and -0.0 as different.
    return ObjectUtils.equals(field, o.field) && ObjectUtils.equals(center, o.center)
        && Double.compare(distance, o.distance) == 0 && distanceUnits == o.distanceUnits;
  }
}
