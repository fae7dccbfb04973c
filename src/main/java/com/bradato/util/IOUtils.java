package com.bradato.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public final class IOUtils {

  private static final BradatoLogger log = BradatoLogger.getLogger(IOUtils.class);

  private IOUtils() {
  }

  /**
   * Writes data to an output stream; see {@link IOUtils#toInputStream(OutputStreamConsumer)}.
   */
  public interface OutputStreamConsumer {
    void write(OutputStream out) throws IOException;
  }

  /**
   * Closes quietly; null is allowed.
   */
  public static void close(final Closeable c) {
    if (c != null) {
      try {
        c.close();
      } catch (final IOException e) {
        // A failing close is logged at debug level and otherwise dropped.
        log.ignoreException(e, "close failed");
      }
    }
  }

  /**
   * Copies the whole input to the output; neither is closed.
   *
   * @return the number of bytes copied
   */
  public static long copyStream(final InputStream in, final OutputStream out) throws IOException {
    final byte[] buf = new byte[8192];
    long count = 0;
    int n;
    // The loop ends only when read returns -1, at the end of the stream.
    while ((n = in.read(buf)) >= 0) {
      out.write(buf, 0, n);
      count += n;
    }
    return count;
  }

  public static byte[] readAsBytes(final InputStream in) throws IOException {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    copyStream(in, out);
    return out.toByteArray();
  }

  /**
   * Reads at most {@code max} bytes.
   *
   * @return the bytes read; fewer than {@code max} only when the stream ended
   */
  public static byte[] readAsBytes(final InputStream in, final int max) throws IOException {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final byte[] buf = new byte[8192];
    int n;
    // Each read asks for no more than is left, so the result never exceeds max. With max 10000
    // that is 8192 bytes, then at most 1808. A max of 0 reads nothing.
    while (out.size() < max && (n = in.read(buf, 0, Math.min(buf.length, max - out.size()))) >= 0) {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }

  /**
   * Runs the consumer and returns a stream over what it wrote.
   */
  public static InputStream toInputStream(final OutputStreamConsumer consumer) throws IOException {
    // The whole output is held in memory before the stream is returned.
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    consumer.write(out);
    return new ByteArrayInputStream(out.toByteArray());
  }
}
