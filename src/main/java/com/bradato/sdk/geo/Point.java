package com.bradato.sdk.geo;

import java.io.Serializable;

/**
 * A location given by x (longitude) and y (latitude). Its text form is "x,y", which
 * {@link #valueOf(String)} reads back; points sort by x, then by y.
 */
public class Point implements Comparable<Point>, Serializable {

  private static final long serialVersionUID = -2093750125036377716L;

  private final double x;
  private final double y;

  public Point(final double x, final double y) {
    this.x = x;
    this.y = y;
  }

  /**
   * Reads the text form that {@link #toString()} writes.
   *
   * @param value "x,y", spaces allowed around the numbers
   * @return the point
   * @throws IllegalArgumentException when the text is no point
   */
  public static Point valueOf(final String value) {
    // Splits at the first comma, so "1, 2" gives (1, 2) while "1,2,3" fails on "2,3" with
    // NumberFormatException, an IllegalArgumentException.
    final int comma = value.indexOf(',');
    if (comma == -1) {
      throw new IllegalArgumentException("Not a point: " + value);
    }
    return new Point(Double.parseDouble(value.substring(0, comma).trim()),
        Double.parseDouble(value.substring(comma + 1).trim()));
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  /**
   * @return x, the longitude
   */
  public double getLongitude() {
    return x;
  }

  /**
   * @return y, the latitude
   */
  public double getLatitude() {
    return y;
  }

  @Override
  public int compareTo(final Point o) {
    // Double.compare sorts -0.0 before 0.0 and NaN after every number.
    final int c = Double.compare(x, o.x);
    return c != 0 ? c : Double.compare(y, o.y);
  }

  @Override
  public int hashCode() {
    return 31 * Double.hashCode(x) + Double.hashCode(y);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof Point)) {
      return false;
    }
    final Point o = (Point) obj;
    return Double.compare(x, o.x) == 0 && Double.compare(y, o.y) == 0;
  }

  @Override
  public String toString() {
    // Doubles print in their full form, as in "1.0,2.0", which valueOf reads back.
    return x + "," + y;
  }
}
