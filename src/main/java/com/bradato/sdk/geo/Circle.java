/*
 * Describes a circle whose bounding box, binary form and equality all derive from three doubles:
 * center x, center y and radius.
 */
package com.bradato.sdk.geo;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * A circle given by its center and radius.
 */
public class Circle extends Shape {

  private static final long serialVersionUID = 6260307214410866235L;

  private double centerX;
  private double centerY;
  private double radius;

  /**
   * Leaves all three values at zero for readExternal to fill.
   */
  public Circle() {
  }

  public Circle(final double centerX, final double centerY, final double radius) {
    this.centerX = centerX;
    this.centerY = centerY;
    this.radius = radius;
  }

  public double getCenterX() {
    return centerX;
  }

  public void setCenterX(final double centerX) {
    this.centerX = centerX;
  }

  public double getCenterY() {
    return centerY;
  }

  public void setCenterY(final double centerY) {
    this.centerY = centerY;
  }

  public double getRadius() {
    return radius;
  }

  public void setRadius(final double radius) {
    this.radius = radius;
  }

  @Override
  public Rectangle getBoundingBox() {
    // The arguments are minimum x, minimum y, maximum x and maximum y; center (2,3) with radius 1
    // gives the box from (1,2) to (3,4).
    return new Rectangle(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
  }

  /**
   * Writes center x, center y and radius as doubles.
   */
  @Override
  public void writeExternal(final DataOutput out) throws IOException {
    // DataOutput writes each double as 8 bytes, so a circle takes 24 bytes, and readExternal must
    // read in this same order.
    out.writeDouble(centerX);
    out.writeDouble(centerY);
    out.writeDouble(radius);
  }

  /**
   * Reads what {@link #writeExternal(DataOutput)} wrote into this circle.
   *
   * @return this circle
   */
  public Circle readExternal(final DataInput in) throws IOException {
    centerX = in.readDouble();
    centerY = in.readDouble();
    radius = in.readDouble();
    return this;
  }

  @Override
  public int hashCode() {
    // Arrays.hashCode hashes doubles by their bit patterns, as Double.compare in equals does. In
    // both, NaN equals NaN and 0.0 differs from -0.0.
    return Arrays.hashCode(new double[] {centerX, centerY, radius});
  }

  @Override
  public boolean equals(final Object obj) {
    // Uses getClass rather than instanceof, so a subclass instance never equals a plain circle.
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    final Circle o = (Circle) obj;
    return Double.compare(centerX, o.centerX) == 0 && Double.compare(centerY, o.centerY) == 0
        && Double.compare(radius, o.radius) == 0;
  }

  @Override
  public String toString() {
    return "circle(" + centerX + "," + centerY + "," + radius + ")";
  }
}
