package com.bradato.util.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * The body of an HTTP response, counting the bytes read. Closing it releases the request's
 * connection.
 */
public class HttpResponseStream extends FilterInputStream {

  private final HttpRequestBase request;
  private long bytesRead;

  public HttpResponseStream(final HttpRequestBase request, final InputStream in) {
    super(in);
    this.request = request;
  }

  /**
   * @return the number of bytes read so far
   */
  public long bytesRead() {
    return bytesRead;
  }

  @Override
  public int read() throws IOException {
    final int b = super.read();
    // -1 marks the end of the stream and is not counted.
    if (b >= 0) {
      bytesRead++;
    }
    return b;
  }

  @Override
  public int read(final byte[] b, final int off, final int len) throws IOException {
    final int n = super.read(b, off, len);
    // n is -1 at the end and may be 0 when len is 0; neither adds anything.
    if (n > 0) {
      bytesRead += n;
    }
    return n;
  }

  @Override
  public long skip(final long n) throws IOException {
    // Skipped bytes count as read, so the count is the offset reached in the body.
    final long skipped = super.skip(n);
    bytesRead += skipped;
    return skipped;
  }

  /**
   * Aborts the request, so an unread rest of the body is not waited for, and closes the stream.
   */
  @Override
  public void close() throws IOException {
    try {
      // If abort throws, the stream is still closed.
      request.abort();
    } finally {
      super.close();
    }
  }
}
