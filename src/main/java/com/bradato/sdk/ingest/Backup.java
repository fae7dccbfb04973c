package com.bradato.sdk.ingest;

import com.bradato.util.ObjectUtils;

/**
 * Takes a snapshot of the index, under the given name or one the platform picks.
 */
public class Backup extends IndexMessage {

  private static final long serialVersionUID = 3985460092710883021L;

  private String snapshotName;

  /**
   * @return the name of the snapshot, or null
   */
  public String getSnapshotName() {
    return snapshotName;
  }

  public void setSnapshotName(final String snapshotName) {
    this.snapshotName = snapshotName;
  }

  @Override
  public int hashCode() {
    // A null snapshot name is allowed here and in equals.
    return ObjectUtils.hashCode(super.hashCode(), snapshotName);
  }

  @Override
  public boolean equals(final Object obj) {
    // The cast assumes super.equals has returned false for anything that is not a Backup.
    return super.equals(obj) && ObjectUtils.equals(snapshotName, ((Backup) obj).snapshotName);
  }

  @Override
  public String toString() {
    return super.toString() + " snapshot=" + snapshotName;
  }
}
