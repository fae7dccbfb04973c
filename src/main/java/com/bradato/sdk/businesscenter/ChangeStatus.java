package com.bradato.sdk.businesscenter;

/**
 * How a revision of an edited object differs from the one before it.
 */
public enum ChangeStatus {
  /**
   * Reordering the constants changes their ordinals and their compareTo order.
   */
  UNCHANGED, ADDED, MODIFIED, DELETED
}
