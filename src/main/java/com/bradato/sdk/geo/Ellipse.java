package com.bradato.sdk.geo;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * An ellipse given by its center, its two radii and its rotation: radius A lies along the x axis
 * and radius B along the y axis before the ellipse is turned by the rotation angle, in degrees
 * counter-clockwise.
 */
public class Ellipse extends Shape {

  private static final long serialVersionUID = -3624094567021946290L;

  private double centerX;
  private double centerY;
  private double radiusA;
  private double radiusB;
  private double rotationAngle;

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

  public double getRadiusA() {
    return radiusA;
  }

  public void setRadiusA(final double radiusA) {
    this.radiusA = radiusA;
  }

  public double getRadiusB() {
    return radiusB;
  }

  public void setRadiusB(final double radiusB) {
    this.radiusB = radiusB;
  }

  /**
   * @return the rotation in degrees, counter-clockwise
   */
  public double getRotationAngle() {
    return rotationAngle;
  }

  public void setRotationAngle(final double rotationAngle) {
    this.rotationAngle = rotationAngle;
  }

  /**
   * The box of the turned ellipse: its half width is sqrt(a²cos²θ + b²sin²θ) and its half height
   * sqrt(a²sin²θ + b²cos²θ).
   */
  @Override
  public Rectangle getBoundingBox() {
    // The angle is kept in degrees, but Math.cos and Math.sin take radians.
    final double t = Math.toRadians(rotationAngle);
    final double cos = Math.cos(t);
    final double sin = Math.sin(t);
    // For example, with a = 2 and b = 1, the half sizes are 2 and 1 at 0°, and about 1 and 2 at
    // 90°, as the axes swap.
    final double w = Math.sqrt(radiusA * radiusA * cos * cos + radiusB * radiusB * sin * sin);
    final double h = Math.sqrt(radiusA * radiusA * sin * sin + radiusB * radiusB * cos * cos);
    // The box is centered on the ellipse, reaching w to either side and h up and down.
    return new Rectangle(centerX - w, centerY - h, centerX + w, centerY + h);
  }

  /**
   * Writes center x, center y, radius A, radius B and rotation angle as doubles.
   */
  @Override
  public void writeExternal(final DataOutput out) throws IOException {
    out.writeDouble(centerX);
    out.writeDouble(centerY);
    out.writeDouble(radiusA);
    out.writeDouble(radiusB);
    out.writeDouble(rotationAngle);
  }

  /**
   * Reads what {@link #writeExternal(DataOutput)} wrote into this ellipse.
   *
   * @return this ellipse
   */
  public Ellipse readExternal(final DataInput in) throws IOException {
    // Must read in the order writeExternal writes; the fields are overwritten in place, so a
    // failure midway leaves a partly read ellipse.
    centerX = in.readDouble();
    centerY = in.readDouble();
    radiusA = in.readDouble();
    radiusB = in.readDouble();
    rotationAngle = in.readDouble();
    return this;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new double[] {centerX, centerY, radiusA, radiusB, rotationAngle});
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    final Ellipse o = (Ellipse) obj;
    // Double.compare makes NaN equal NaN and 0.0 differ from -0.0, in line with Arrays.hashCode; a
    // rotation of 360 differs from 0 though the shape is the same.
    return Double.compare(centerX, o.centerX) == 0 && Double.compare(centerY, o.centerY) == 0
        && Double.compare(radiusA, o.radiusA) == 0 && Double.compare(radiusB, o.radiusB) == 0
        && Double.compare(rotationAngle, o.rotationAngle) == 0;
  }

  @Override
  public String toString() {
    return "ellipse(" + centerX + "," + centerY + "," + radiusA + "," + radiusB + "," + rotationAngle + ")";
  }
}
