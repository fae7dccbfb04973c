package com.bradato.sdk.businesscenter;

/**
 * The revision of an edited object (such as a dictionary entry): the working draft, the approved
 * revision or the published one.
 */
public enum RevisionStatus {
  /**
   * Reordering the constants changes their ordinals and their compareTo order.
   */
  DRAFT, APPROVED, PUBLISHED
}
