package com.bradato.sdk.geo;

import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

/**
 * A two-dimensional shape that documents can hold as a field value and queries can match against
 * (see {@link com.bradato.sdk.search.query.ShapeQuery}). Coordinates are x (longitude) and y
 * (latitude).
 */
public abstract class Shape implements Serializable {

  private static final long serialVersionUID = 3170463581398471528L;

  /**
   * Reads the text form that the {@code toString()} of a circle, ellipse, rectangle or polygon
   * writes: {@code circle(x,y,radius)}, {@code ellipse(x,y,radiusA,radiusB,rotationAngle)},
   * {@code rectangle(minimumX,minimumY,maximumX,maximumY)} or {@code polygon(x y,x y,...)}.
   *
   * @param value the text form
   * @return the shape
   * @throws IllegalArgumentException when the text is no shape
   */
  public static Shape valueOf(final String value) {
    // The body runs from the first '(' to the ')' that ends the text; a null value throws
    // NullPointerException here.
    final int open = value.indexOf('(');
    if (open == -1 || !value.endsWith(")")) {
      throw new IllegalArgumentException("Not a shape: " + value);
    }
    final String body = value.substring(open + 1, value.length() - 1).trim();
    // An empty body gives no parts, which only polygon accepts, as an empty polygon. String.split
    // drops trailing empty strings, so a trailing comma adds no part.
    final String[] parts = body.isEmpty() ? new String[0] : body.split(",");
    // The type name is trimmed but matched case-sensitively.
    final String type = value.substring(0, open).trim();
    if ("polygon".equals(type)) {
      final Polygon polygon = new Polygon();
      for (final String part : parts) {
        // Each point is two numbers split by whitespace, e.g. "polygon(0 0,4 0,4 3)" gives three
        // points.
        final double[] xy = numbers(value, part.trim().split("\\s+"), 2);
        polygon.addPoint(xy[0], xy[1]);
      }
      return polygon;
    } else if ("circle".equals(type)) {
      final double[] d = numbers(value, parts, 3);
      return new Circle(d[0], d[1], d[2]);
    } else if ("rectangle".equals(type)) {
      final double[] d = numbers(value, parts, 4);
      return new Rectangle(d[0], d[1], d[2], d[3]);
    } else if ("ellipse".equals(type)) {
      final double[] d = numbers(value, parts, 5);
      final Ellipse ellipse = new Ellipse();
      ellipse.setCenterX(d[0]);
      ellipse.setCenterY(d[1]);
      ellipse.setRadiusA(d[2]);
      ellipse.setRadiusB(d[3]);
      ellipse.setRotationAngle(d[4]);
      return ellipse;
    }
    throw new IllegalArgumentException("Not a shape: " + value);
  }

  private static double[] numbers(final String value, final String[] parts, final int count) {
    // The count is checked before any parsing, so "rectangle(0,0,2)" fails here.
    if (parts.length != count) {
      throw new IllegalArgumentException("Expected " + count + " numbers in: " + value);
    }
    final double[] numbers = new double[count];
    for (int i = 0; i < count; i++) {
      // NumberFormatException is an IllegalArgumentException, so a bad number still throws the
      // documented exception.
      numbers[i] = Double.parseDouble(parts[i].trim());
    }
    return numbers;
  }

  /**
   * @return the smallest axis-aligned rectangle that holds the shape
   */
  public abstract Rectangle getBoundingBox();

  /**
   * Writes the shape in its binary form; each subclass reads it back with its own
   * {@code readExternal}.
   *
   * @param out the stream to write to
   * @throws IOException when writing fails
   */
  public abstract void writeExternal(DataOutput out) throws IOException;
}
