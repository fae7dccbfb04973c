package com.bradato.sdk.search;

import java.util.Locale;

/**
 * Which documents of a join facets count: the documents joined to (parents) or the joined ones (children). Its external form is the lower-case name.
 */
public enum JoinFacetMode {
  PARENTS, CHILDREN;

  /**
   * @param value the external form or the name, case ignored
   * @return the mode
   * @throws IllegalArgumentException for an unknown mode
   */
  public static JoinFacetMode fromExternal(final String value) {
    // Unlike SchemaField.Type.fromExternal, this does not trim, so " parents " throws. Locale.ROOT
    // keeps "children" mapping to CHILDREN in any default locale.
    return valueOf(value.toUpperCase(Locale.ROOT));
  }

  @Override
  public String toString() {
    return name().toLowerCase(Locale.ROOT);
  }
}
