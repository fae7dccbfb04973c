package com.bradato.util;

import com.bradato.util.serialization.ApiInit;
import com.thoughtworks.xstream.io.xml.XppDriver;

/**
 * The XML serializer of the SDK's messages and model, with the converters and aliases that
 * {@link ApiInit} registers.
 */
public final class XMLSerializer extends XStreamSerializer {

  /**
   * Built during this class's initialisation, before any getInstance call starts ApiInit, so
   * ApiInit always finds an instance to register on.
   */
  private static final XMLSerializer INSTANCE = new XMLSerializer();

  private XMLSerializer() {
    super("xml", new XppDriver());
  }

  /**
   * @return the serializer; the first call has ApiInit register the converters and aliases, and a
   *         call from another thread meanwhile waits for that
   */
  public static XMLSerializer getInstance() {
    try {
      // Initializing ApiInit registers everything on this instance. Inside ApiInit's own
      // initialization (which calls this method) the class counts as initialized already.
      Class.forName(ApiInit.class.getName(), true, ApiInit.class.getClassLoader());
    } catch (final ClassNotFoundException e) {
      // Only when ApiInit is missing at run time; reported unchecked.
      throw new IllegalStateException(e);
    }
    return INSTANCE;
  }
}
