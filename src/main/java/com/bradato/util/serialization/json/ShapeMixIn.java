package com.bradato.util.serialization.json;

import com.bradato.sdk.geo.Rectangle;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Mix-in for shape classes.
 */
public interface ShapeMixIn {

  // Derived value; ignored so it does not interfere with deserialization.
  @JsonIgnore
  public abstract Rectangle getBoundingBox();

}
