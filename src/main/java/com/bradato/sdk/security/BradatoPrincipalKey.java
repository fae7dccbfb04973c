/*
 * Holds the immutable realm id and principal id pair that identifies a principal, compared and
 * hashed by both parts; toString joins them with a slash.
 */
package com.bradato.sdk.security;

import com.bradato.util.ObjectUtils;

import java.io.Serializable;

/**
 * Identifies a principal: the security realm it belongs to and its id within that realm.
 */
public class BradatoPrincipalKey implements Serializable {

  private static final long serialVersionUID = -2093021740394721151L;

  private final String realmId;
  private final String principalId;

  public BradatoPrincipalKey(final String realmId, final String principalId) {
    this.realmId = realmId;
    this.principalId = principalId;
  }

  public String getRealmId() {
    return realmId;
  }

  public String getPrincipalId() {
    return principalId;
  }

  @Override
  public int hashCode() {
    // Computed from the same two fields in the same way as BradatoPrincipal's hash, so a key and
    // the principal with those ids hash alike, though equals never matches across the two types.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(realmId), principalId);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof BradatoPrincipalKey)) {
      return false;
    }
    final BradatoPrincipalKey o = (BradatoPrincipalKey) obj;
    return ObjectUtils.equals(realmId, o.realmId) && ObjectUtils.equals(principalId, o.principalId);
  }

  @Override
  public String toString() {
    return realmId + "/" + principalId;
  }
}
