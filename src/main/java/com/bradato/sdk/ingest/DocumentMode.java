package com.bradato.sdk.ingest;

/**
 * What ingesting a document does to the index.
 */
public enum DocumentMode {
  /** Adds the document, replacing one with the same id. */
  ADD,
  /** Adds the document only if none with the same id exists. */
  CREATE,
  /** Deletes the document with this id. */
  DELETE,
  /** Replaces the given fields of an existing document and keeps the others. */
  PARTIAL,
  /** Adds the given values to the fields of an existing document. */
  PARTIAL_APPEND_VALUES,
  /** Removes the given values from the fields of an existing document. */
  PARTIAL_REMOVE_VALUES
}
