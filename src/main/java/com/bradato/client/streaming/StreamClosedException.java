package com.bradato.client.streaming;

import java.io.IOException;

/**
 * Exception which indicates the stream is closed
 */
@SuppressWarnings("serial")
public class StreamClosedException extends IOException {
  /**
   * As an IOException, this is caught by existing IOException handlers.
   */
  public StreamClosedException(String message) {
    super(message);
  }
}
