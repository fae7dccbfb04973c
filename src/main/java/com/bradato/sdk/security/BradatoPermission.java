/*
 * Wraps one immutable permission type string, with equality and hash taken from that string alone,
 * so ACL entries whose permissions have the same types compare equal.
 */
package com.bradato.sdk.security;

import com.bradato.util.ObjectUtils;

import java.io.Serializable;

/**
 * A permission an ACL entry grants or denies, named by its type, such as "read".
 */
public class BradatoPermission implements Serializable {

  private static final long serialVersionUID = -8218880941409385047L;

  private final String permissionType;

  public BradatoPermission(final String permissionType) {
    this.permissionType = permissionType;
  }

  public String getPermissionType() {
    return permissionType;
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(permissionType);
  }

  @Override
  public boolean equals(final Object obj) {
    // instanceof is false for null, so no separate null check is needed; a subclass instance with
    // the same type still compares equal.
    return obj instanceof BradatoPermission
        && ObjectUtils.equals(permissionType, ((BradatoPermission) obj).permissionType);
  }

  @Override
  public String toString() {
    return permissionType;
  }
}
