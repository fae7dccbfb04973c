package com.bradato.sdk.client;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a new stream over the same content each time it is asked, so that content can be read
 * again, for example when a request is retried.
 */
public interface InputStreamBuilder {

  /**
   * @return a new stream from the start of the content; the caller closes it
   */
  InputStream createInputStream() throws IOException;
}
