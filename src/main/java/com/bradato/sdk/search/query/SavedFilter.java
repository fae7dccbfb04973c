package com.bradato.sdk.search.query;

import com.bradato.util.ObjectUtils;

/**
 * A filter saved on the search platform, found by the URI of its content pointer and its UUID.
 * Its text form is {@code savedFilter("uri", "uuid")}.
 */
public class SavedFilter extends Query {

  private static final long serialVersionUID = -3002468185870236155L;

  private final String contentPointerUri;
  private final String uuid;

  /**
   * @param uri the content pointer URI; null counts as empty
   * @param uuid the UUID; null counts as empty
   */
  public SavedFilter(final String uri, final String uuid) {
    // Nulls become empty strings so equals can compare fields directly and the text always holds
    // two quoted strings, e.g. savedFilter("", "").
    this.contentPointerUri = uri == null ? "" : uri;
    this.uuid = uuid == null ? "" : uuid;
  }

  /**
   * @return the URI, empty (never null) when none was given
   */
  public String getContentPointerUri() {
    return contentPointerUri;
  }

  /**
   * @return the UUID, empty (never null) when none was given
   */
  public String getUUID() {
    return uuid;
  }

  @Override
  public String toString(final boolean full) {
    return QueryText.format("savedFilter", getBoost(), parameters(), full, contentPointerUri, uuid);
  }

  @Override
  public int hashCode() {
    // Only the UUID is hashed; filters with one UUID and different URIs collide but compare
    // unequal.
    return ObjectUtils.hashCode(super.hashCode(), uuid);
  }

  @Override
  public boolean equals(final Object obj) {
    return super.equals(obj) && contentPointerUri.equals(((SavedFilter) obj).contentPointerUri)
        && uuid.equals(((SavedFilter) obj).uuid);
  }
}
