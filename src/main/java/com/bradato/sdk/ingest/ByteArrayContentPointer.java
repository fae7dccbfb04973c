package com.bradato.sdk.ingest;

import com.bradato.util.IOUtils;
import com.bradato.util.ObjectUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Content held in memory, sent inline with the document.
 */
public class ByteArrayContentPointer implements ContentPointer {

  private static final long serialVersionUID = -1729400520374806339L;

  private final String id;
  private final byte[] bytes;

  public ByteArrayContentPointer(final String id, final byte[] bytes) {
    this.id = id;
    // The array is kept, not copied: later changes to it change the content, size and hash.
    this.bytes = bytes;
  }

  /**
   * Reads the stream to its end; the stream is not closed.
   */
  public ByteArrayContentPointer(final String id, final InputStream in) throws IOException {
    this(id, IOUtils.readAsBytes(in));
  }

  @Override
  public String getId() {
    return id;
  }

  /**
   * @return the content, which may be null
   */
  public byte[] getBytes() {
    return bytes;
  }

  /**
   * @return null: the content is held in this pointer
   */
  @Override
  public String getStoreName() {
    return null;
  }

  /**
   * @return a stream of the bytes; empty when they are null
   */
  @Override
  public InputStream getStream() {
    // Each call gives a fresh stream from the first byte.
    return new ByteArrayInputStream(bytes == null ? new byte[0] : bytes);
  }

  /**
   * @return 0: in-memory content has no modification time
   */
  @Override
  public long getLastModified() {
    return 0;
  }

  @Override
  public long getSize() {
    // Null and empty content both report size 0, yet equals tells them apart.
    return bytes == null ? 0 : bytes.length;
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(Arrays.hashCode(bytes), id);
  }

  @Override
  public boolean equals(final Object obj) {
    // instanceof, so an instance of a subclass can equal this one.
    if (!(obj instanceof ByteArrayContentPointer)) {
      return false;
    }
    final ByteArrayContentPointer o = (ByteArrayContentPointer) obj;
    return ObjectUtils.equals(id, o.id) && Arrays.equals(bytes, o.bytes);
  }

  @Override
  public String toString() {
    return "ByteArrayContentPointer[" + id + ", " + getSize() + " bytes]";
  }
}
