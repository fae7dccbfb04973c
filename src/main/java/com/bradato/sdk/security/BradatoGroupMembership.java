/*
 * Holds an immutable pair of principal keys, the member and the group, compared by value. Equality
 * and hash also depend on the runtime class, so a subclass instance never equals a plain
 * membership that has the same keys.
 */
package com.bradato.sdk.security;

import com.bradato.util.ObjectUtils;

import java.io.Serializable;

/**
 * States that a principal is a member of a group.
 */
public class BradatoGroupMembership implements Serializable {

  private static final long serialVersionUID = 8342297150262591263L;

  private final BradatoPrincipalKey principalKey;
  private final BradatoPrincipalKey groupKey;

  public BradatoGroupMembership(final BradatoPrincipalKey principalKey, final BradatoPrincipalKey groupKey) {
    this.principalKey = principalKey;
    this.groupKey = groupKey;
  }

  /**
   * @return the member
   */
  public BradatoPrincipalKey getPrincipalKey() {
    return principalKey;
  }

  /**
   * @return the group
   */
  public BradatoPrincipalKey getGroupKey() {
    return groupKey;
  }

  @Override
  public int hashCode() {
    // Mixes the runtime class into the hash, in step with the exact class check in equals.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(getClass().hashCode(), principalKey), groupKey);
  }

  @Override
  public boolean equals(final Object obj) {
    // An exact class match rather than instanceof keeps equals symmetric between this class and
    // its subclasses, and rejects null.
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    final BradatoGroupMembership o = (BradatoGroupMembership) obj;
    return ObjectUtils.equals(principalKey, o.principalKey) && ObjectUtils.equals(groupKey, o.groupKey);
  }

  @Override
  public String toString() {
    return principalKey + " is-member-of " + groupKey;
  }
}
