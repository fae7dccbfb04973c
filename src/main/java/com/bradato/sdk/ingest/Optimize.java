package com.bradato.sdk.ingest;

import com.bradato.util.ObjectUtils;

import java.util.List;

/**
 * Optimizes the index, in all zones or in the given ones, committing first unless told not to.
 */
public class Optimize extends IndexMessage {

  private static final long serialVersionUID = -5101938795233640357L;

  /**
   * What the optimization does.
   */
  public enum OptimizeMode {
    /** Merges the index fully. */
    OPTIMIZE,
    /** Only reclaims the space of deleted documents. */
    EXPUNGE_DELETES
  }

  /**
   * Whether the sender waits for the optimization.
   */
  public enum BackgroundMode {
    /** As the platform is configured. */
    DEFAULT,
    /** The optimization runs in the background. */
    BACKGROUND,
    /** The optimization completes before the message is done. */
    FOREGROUND
  }

  private boolean commit = true;
  private OptimizeMode mode = OptimizeMode.OPTIMIZE;
  private BackgroundMode backgroundMode = BackgroundMode.DEFAULT;
  private List<String> zones;

  /**
   * @return whether to commit before optimizing; true unless set
   */
  public boolean isCommit() {
    return commit;
  }

  public void setCommit(final boolean commit) {
    this.commit = commit;
  }

  public OptimizeMode getMode() {
    return mode;
  }

  public void setMode(final OptimizeMode mode) {
    this.mode = mode;
  }

  public BackgroundMode getBackgroundMode() {
    return backgroundMode;
  }

  public void setBackgroundMode(final BackgroundMode backgroundMode) {
    this.backgroundMode = backgroundMode;
  }

  /**
   * @return the zones to optimize, or null for all
   */
  public List<String> getZones() {
    // The live list; changes through it change this message.
    return zones;
  }

  public void setZones(final List<String> zones) {
    this.zones = zones;
  }

  @Override
  public int hashCode() {
    // Only mode and zones are hashed; equals also compares commit and backgroundMode, so equal
    // messages still hash alike.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(super.hashCode(), mode), zones);
  }

  @Override
  public boolean equals(final Object obj) {
    // The cast below assumes super.equals has returned false for anything that is not an Optimize.
    if (!super.equals(obj)) {
      return false;
    }
    final Optimize o = (Optimize) obj;
    return commit == o.commit && mode == o.mode && backgroundMode == o.backgroundMode
        && ObjectUtils.equals(zones, o.zones);
  }

  @Override
  public String toString() {
    // Zones appear only when set; null means all zones.
    return super.toString() + " " + mode + " commit=" + commit + " " + backgroundMode
        + (zones == null ? "" : " zones=" + zones);
  }
}
