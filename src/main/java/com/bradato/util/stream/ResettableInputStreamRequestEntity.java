package com.bradato.util.stream;

import com.bradato.sdk.client.InputStreamBuilder;
import com.bradato.util.IOUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ContentType;

/**
 * A request body read from an {@link InputStreamBuilder}. Since the builder opens the content anew
 * each time, the body can be sent again when a request is retried. Closing the entity closes the
 * streams it opened.
 */
public class ResettableInputStreamRequestEntity extends AbstractHttpEntity implements Closeable {

  private final InputStreamBuilder builder;
  private final List<InputStream> opened = new ArrayList<InputStream>();

  /**
   * @param contentType the content type, or null for none
   */
  public ResettableInputStreamRequestEntity(final InputStreamBuilder builder, final ContentType contentType) {
    this.builder = builder;
    if (contentType != null) {
      setContentType(contentType.toString());
    }
  }

  @Override
  public boolean isRepeatable() {
    // Each getContent or writeTo opens the content anew from the builder.
    return true;
  }

  /**
   * @return -1, the length is not known beforehand
   */
  @Override
  public long getContentLength() {
    return -1;
  }

  @Override
  public synchronized InputStream getContent() throws IOException {
    final InputStream in = builder.createInputStream();
    // Kept until close, which closes streams that callers may leave open; the list grows with each
    // call.
    opened.add(in);
    return in;
  }

  @Override
  public void writeTo(final OutputStream out) throws IOException {
    // writeTo closes its own stream, so that stream is not recorded.
    try (InputStream in = builder.createInputStream()) {
      IOUtils.copyStream(in, out);
    }
  }

  @Override
  public boolean isStreaming() {
    // The content does not hang on one stream that can be read only once.
    return false;
  }

  @Override
  public synchronized void close() {
    for (final InputStream in : opened) {
      IOUtils.close(in);
    }
    // Emptied so a second close closes nothing twice and later getContent calls start over.
    opened.clear();
  }
}
