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
