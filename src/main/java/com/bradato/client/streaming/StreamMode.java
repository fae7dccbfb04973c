package com.bradato.client.streaming;

/**
 * Mode for streaming document data.
 */
public enum StreamMode {
  /**
   * Parsed from metadata by upper-cased name, so these names are part of the message format.
   */
  NONE,
  ID,
  FULL;
}
