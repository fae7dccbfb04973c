package com.bradato.sdk.search.facet;

/**
 * Whether a facet is counted over a sample of the matching documents only (see
 * {@link com.bradato.sdk.search.QueryRequest#getFacetSampleSize()}), which is faster but gives
 * estimated counts.
 */
public enum ShallowMode {
  /**
   * OFF counts every matching document; ON counts only the sample.
   */
  OFF, ON
}
