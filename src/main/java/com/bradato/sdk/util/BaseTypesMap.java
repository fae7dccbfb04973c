package com.bradato.sdk.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of simple values (strings, numbers, booleans, dates) such as metadata and properties.
 * It keeps the order its entries were put in, so it is written out the same way each time.
 */
public class BaseTypesMap<K, V> extends LinkedHashMap<K, V> {

  private static final long serialVersionUID = 1616392217447470254L;

  public BaseTypesMap() {
  }

  /**
   * Copies entries in the given map's iteration order; putting an existing key again keeps its
   * place.
   */
  public BaseTypesMap(final Map<? extends K, ? extends V> map) {
    super(map);
  }
}
