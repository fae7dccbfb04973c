package com.bradato.sdk.geo;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * A polygon given by its vertices in order; the last vertex joins the first.
 */
public class Polygon extends Shape {

  private static final long serialVersionUID = 8315316911934567390L;

  /**
   * Start with room for 4 vertices; only the first size entries hold vertices.
   */
  private double[] xs = new double[4];
  private double[] ys = new double[4];
  private int size;

  /**
   * @return the number of vertices
   */
  public int size() {
    return size;
  }

  /**
   * @param i the index of a vertex, below {@link #size()}; it is not checked
   * @return its x
   */
  public double fastGetX(final int i) {
    return xs[i];
  }

  /**
   * @param i the index of a vertex, below {@link #size()}; it is not checked
   * @return its y
   */
  public double fastGetY(final int i) {
    return ys[i];
  }

  /**
   * Appends a vertex.
   */
  public void addPoint(final double x, final double y) {
    if (size == xs.length) {
      // Capacity doubles when full, from 4 to 8 to 16; size equals the length here and is never 0.
      xs = Arrays.copyOf(xs, size * 2);
      ys = Arrays.copyOf(ys, size * 2);
    }
    xs[size] = x;
    ys[size] = y;
    size++;
  }

  /**
   * @return the box around the vertices; all zero for a polygon without vertices
   */
  @Override
  public Rectangle getBoundingBox() {
    if (size == 0) {
      return new Rectangle();
    }
    final Rectangle box = new Rectangle(xs[0], ys[0], xs[0], ys[0]);
    for (int i = 1; i < size; i++) {
      box.setMinimumX(Math.min(box.getMinimumX(), xs[i]));
      box.setMinimumY(Math.min(box.getMinimumY(), ys[i]));
      box.setMaximumX(Math.max(box.getMaximumX(), xs[i]));
      box.setMaximumY(Math.max(box.getMaximumY(), ys[i]));
    }
    return box;
  }

  /**
   * Writes the vertex count as an int, then x and y of each vertex as doubles.
   */
  @Override
  public void writeExternal(final DataOutput out) throws IOException {
    out.writeInt(size);
    for (int i = 0; i < size; i++) {
      out.writeDouble(xs[i]);
      out.writeDouble(ys[i]);
    }
  }

  /**
   * Appends the vertices that {@link #writeExternal(DataOutput)} wrote.
   *
   * @return this polygon
   * @throws IOException also for a negative vertex count
   */
  public Polygon readExternal(final DataInput in) throws IOException {
    // The vertices are added after any this polygon already has.
    final int count = in.readInt();
    if (count < 0) {
      throw new IOException("Invalid vertex count: " + count);
    }
    for (int i = 0; i < count; i++) {
      // Java evaluates arguments left to right, so x is read before y, as they were written.
      addPoint(in.readDouble(), in.readDouble());
    }
    return this;
  }

  @Override
  public int hashCode() {
    // Starts from the vertex count and covers only used slots, so spare capacity does not change
    // the hash.
    int h = size;
    for (int i = 0; i < size; i++) {
      h = 31 * (31 * h + Double.hashCode(xs[i])) + Double.hashCode(ys[i]);
    }
    return h;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    final Polygon o = (Polygon) obj;
    // Compares only the first size entries, so arrays of different capacity still match.
    return size == o.size && Arrays.equals(xs, 0, size, o.xs, 0, size) && Arrays.equals(ys, 0, size, o.ys, 0, size);
  }

  @Override
  public String toString() {
    final StringBuilder b = new StringBuilder("polygon(");
    for (int i = 0; i < size; i++) {
      // For example, two vertices print as "polygon(0.0 0.0,1.0 2.0)".
      b.append(i == 0 ? "" : ",").append(xs[i]).append(' ').append(ys[i]);
    }
    return b.append(')').toString();
  }
}
