/*
 * Holds an axis-aligned rectangle as four double coordinates and gives it the shape behaviour: a
 * copy as its own bounding box, a binary form of four doubles, value equality and a text form. The
 * constructor and setters store values as given. writeExternal and readExternal must use the same
 * field order for a round trip. toString writes the text form that Shape.valueOf parses.
 */
package com.bradato.sdk.geo;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * An axis-aligned rectangle given by its minimum and maximum x and y.
 */
public class Rectangle extends Shape {

  private static final long serialVersionUID = -1490227467385398127L;

  private double minimumX;
  private double minimumY;
  private double maximumX;
  private double maximumY;

  /**
   * Leaves all four coordinates at 0.0, so readExternal can fill in an empty instance.
   */
  public Rectangle() {
  }

  public Rectangle(final double minimumX, final double minimumY, final double maximumX, final double maximumY) {
    this.minimumX = minimumX;
    this.minimumY = minimumY;
    this.maximumX = maximumX;
    this.maximumY = maximumY;
  }

  public double getMinimumX() {
    return minimumX;
  }

  public void setMinimumX(final double minimumX) {
    this.minimumX = minimumX;
  }

  public double getMinimumY() {
    return minimumY;
  }

  public void setMinimumY(final double minimumY) {
    this.minimumY = minimumY;
  }

  public double getMaximumX() {
    return maximumX;
  }

  public void setMaximumX(final double maximumX) {
    this.maximumX = maximumX;
  }

  public double getMaximumY() {
    return maximumY;
  }

  public void setMaximumY(final double maximumY) {
    this.maximumY = maximumY;
  }

  /**
   * @return a copy of this rectangle
   */
  @Override
  public Rectangle getBoundingBox() {
    // A new instance, so changing the returned box through its setters leaves this rectangle as it
    // was.
    return new Rectangle(minimumX, minimumY, maximumX, maximumY);
  }

  /**
   * Writes minimum x, minimum y, maximum x and maximum y as doubles.
   */
  @Override
  public void writeExternal(final DataOutput out) throws IOException {
    // Always 32 bytes, 8 per double, in the order readExternal reads them back.
    out.writeDouble(minimumX);
    out.writeDouble(minimumY);
    out.writeDouble(maximumX);
    out.writeDouble(maximumY);
  }

  /**
   * Reads what {@link #writeExternal(DataOutput)} wrote into this rectangle.
   *
   * @return this rectangle
   */
  public Rectangle readExternal(final DataInput in) throws IOException {
    // Reads in the same order writeExternal wrote. If the stream ends early, DataInput throws
    // EOFException, and the coordinates already read stay overwritten.
    minimumX = in.readDouble();
    minimumY = in.readDouble();
    maximumX = in.readDouble();
    maximumY = in.readDouble();
    return this;
  }

  @Override
  public int hashCode() {
    // Arrays.hashCode compares doubles by their bit patterns, which matches the Double.compare
    // equality in equals.
    return Arrays.hashCode(new double[] {minimumX, minimumY, maximumX, maximumY});
  }

  @Override
  public boolean equals(final Object obj) {
    // Uses a class match rather than instanceof, so an instance of a subclass never equals a plain
    // Rectangle.
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    final Rectangle o = (Rectangle) obj;
    // Double.compare counts NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
    return Double.compare(minimumX, o.minimumX) == 0 && Double.compare(minimumY, o.minimumY) == 0
        && Double.compare(maximumX, o.maximumX) == 0 && Double.compare(maximumY, o.maximumY) == 0;
  }

  @Override
  public String toString() {
    // For example, new Rectangle(1, 2, 3, 4) gives "rectangle(1.0,2.0,3.0,4.0)".
    return "rectangle(" + minimumX + "," + minimumY + "," + maximumX + "," + maximumY + ")";
  }
}
