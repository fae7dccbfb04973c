package com.bradato.client.streaming;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>
 * Streaming Object serializer.
 * </p>
 *
 */
public interface StreamingObjectSerializer {
  /**
   * <p>
   * Serializes a given Object into out.
   * </p>
   *
   * @param data the payload to serialize
   * @param to the output stream to serialize the given data into.
   * @throws IOException on serialization errors.
   */
  void serialize(Object data, OutputStream to)  throws IOException ;


  /**
   * <p>
   * Deserializes a given input stream into an Object.
   * </p>
   *
   * @param from the InputStream to read from.
   * @return the deserialized data
   * @throws IOException on deserialization errors.
   */
  Object deserialize(InputStream from) throws IOException;
}
