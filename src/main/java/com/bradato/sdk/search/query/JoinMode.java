package com.bradato.sdk.search.query;

/**
 * How a join clause treats a document that no joined document matches: an INNER join drops it,
 * an OUTER join keeps it.
 */
public enum JoinMode {
  /**
   * Lower-cased, these names are the clause text-form names inner and outer.
   */
  INNER, OUTER
}
