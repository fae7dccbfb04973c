package com.bradato.sdk.security;

import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An entry of an {@link BradatoAcl}: the permissions it grants a principal, or denies when it is
 * negative.
 */
public class BradatoAclEntry implements Serializable {

  private static final long serialVersionUID = 1530125637380393180L;

  /**
   * False means the entry grants; once setNegativePermissions is called nothing turns it back.
   */
  private boolean negative;
  private BradatoPrincipal principal;
  private final List<BradatoPermission> permissions = new ArrayList<BradatoPermission>();

  /**
   * @return whether the entry denies its permissions
   */
  public boolean isNegative() {
    return negative;
  }

  /**
   * Makes the entry deny its permissions instead of granting them.
   */
  public void setNegativePermissions() {
    negative = true;
  }

  public BradatoPrincipal getBradatoPrincipal() {
    return principal;
  }

  public void setPrincipal(final BradatoPrincipal principal) {
    this.principal = principal;
  }

  public List<BradatoPermission> getPermissions() {
    // The live list: changes through it change the entry, its equality and its hash.
    return permissions;
  }

  public void addPermission(final BradatoPermission permission) {
    permissions.add(permission);
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(ObjectUtils.hashCode(permissions.hashCode(), principal), negative);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof BradatoAclEntry)) {
      return false;
    }
    final BradatoAclEntry o = (BradatoAclEntry) obj;
    // Order and duplicates of permissions count, so [read, write] differs from [write, read].
    return negative == o.negative && ObjectUtils.equals(principal, o.principal) && permissions.equals(o.permissions);
  }

  @Override
  public String toString() {
    // Prints as, e.g., "allow <principal> [read, write]".
    return (negative ? "deny " : "allow ") + principal + " " + permissions;
  }
}
