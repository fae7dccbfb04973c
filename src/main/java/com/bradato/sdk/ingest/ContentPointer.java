package com.bradato.sdk.ingest;

import com.bradato.sdk.BradatoException;

import java.io.InputStream;
import java.io.Serializable;

/**
 * The content of a document, such as a file's bytes, given as a field value. The content itself
 * is held in memory or in a content store namespace, and read through {@link #getStream()}.
 */
public interface ContentPointer extends Serializable {

  /**
   * @return the id of the content
   */
  String getId();

  /**
   * @return the content store namespace that holds the content, or null when it is held here
   */
  String getStoreName();

  /**
   * @return a new stream of the content
   * @throws BradatoException when the content cannot be read
   */
  InputStream getStream() throws BradatoException;

  /**
   * @return when the content was last modified, in milliseconds since the epoch, or 0 when unknown
   */
  long getLastModified();

  /**
   * @return the size of the content in bytes
   */
  long getSize();
}
