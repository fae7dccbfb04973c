package com.bradato.sdk.client.streaming;

import com.bradato.sdk.search.facet.FacetBucket;
import com.bradato.sdk.search.facet.FacetResponse;

/**
 * One streamed facet: its response header, and its buckets read from the stream once.
 */
public interface StreamingFacetResponse extends Iterable<FacetBucket> {

  /**
   * @return the facet's response, without the streamed buckets
   */
  FacetResponse getFacetResponse();
}
