package com.bradato.sdk.ingest;

import com.bradato.util.ObjectUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Makes the documents ingested so far searchable, in all zones of the index or in the given ones.
 */
public class Commit extends IndexMessage {

  private static final long serialVersionUID = 8264720211549398671L;

  /**
   * What a commit makes searchable.
   */
  public enum CommitMode {
    /** All changes. */
    COMMIT,
    /** Only the real-time fields of newly added documents. */
    COMMIT_REAL_TIME_FIELDS
  }

  private CommitMode mode = CommitMode.COMMIT;
  private List<String> zones;

  public CommitMode getMode() {
    return mode;
  }

  public void setMode(final CommitMode mode) {
    this.mode = mode;
  }

  /**
   * @return the zones to commit, or null for all
   */
  public List<String> getZones() {
    return zones;
  }

  public void setZones(final List<String> zones) {
    this.zones = zones;
  }

  public void setZones(final String... zones) {
    // Arrays.asList gives a fixed-size list backed by the array, so adding through getZones
    // throws; no arguments give an empty list, not null.
    this.zones = Arrays.asList(zones);
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(ObjectUtils.hashCode(super.hashCode(), mode), zones);
  }

  @Override
  public boolean equals(final Object obj) {
    // The casts assume super.equals has returned false for anything that is not a Commit.
    return super.equals(obj) && mode == ((Commit) obj).mode && ObjectUtils.equals(zones, ((Commit) obj).zones);
  }

  @Override
  public String toString() {
    return super.toString() + " " + mode + (zones == null ? "" : " zones=" + zones);
  }
}
