package com.bradato.sdk.util;

import java.util.Map;

/**
 * A map of named properties with simple values.
 */
public class PropertyMap extends BaseTypesMap<String, Object> {

  private static final long serialVersionUID = -2623405932208217127L;

  public PropertyMap() {
  }

  /**
   * Keeps the given map's iteration order.
   */
  public PropertyMap(final Map<String, Object> map) {
    super(map);
  }
}
