package com.bradato.util;

import com.bradato.sdk.BradatoException;

import java.io.FilterInputStream;
import java.io.IOException;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * The body of the response to a request, holding the request's connection until it is closed.
 */
class ConnectionHoldingStream extends FilterInputStream {

  private final HttpRequestBase request;

  /**
   * Executes the request.
   *
   * @throws BradatoException when the request fails or its status is not 200
   */
  ConnectionHoldingStream(final HttpRequestBase request) throws BradatoException {
    // The request runs here, and its body becomes the filtered stream.
    super(HTTPUtils.getStream(request));
    this.request = request;
  }

  @Override
  public void close() throws IOException {
    try {
      super.close();
    } finally {
      // In finally, so the connection is released even when closing the body fails.
      request.releaseConnection();
    }
  }
}
