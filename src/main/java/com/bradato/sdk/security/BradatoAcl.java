package com.bradato.sdk.security;

import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An access control list: named entries that grant or deny principals permissions on the
 * documents it is attached to.
 */
public class BradatoAcl implements Iterable<BradatoAclEntry>, Serializable {

  private static final long serialVersionUID = -3640961738339525707L;

  private final String name;
  /**
   * Entries keep their order, and duplicates are kept; both count in equals and hashCode.
   */
  private final List<BradatoAclEntry> entries = new ArrayList<BradatoAclEntry>();

  public BradatoAcl(final String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * Adds the entries after those already present.
   */
  public void addEntries(final List<BradatoAclEntry> entries) {
    // The elements are copied over, so later changes to the given list do not change the ACL; a
    // null list throws NullPointerException.
    this.entries.addAll(entries);
  }

  @Override
  public Iterator<BradatoAclEntry> iterator() {
    // Iterates the live list, so the iterator's remove takes the entry out of the ACL.
    return entries.iterator();
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(entries.hashCode(), name);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof BradatoAcl)) {
      return false;
    }
    final BradatoAcl o = (BradatoAcl) obj;
    // Two ACLs with the same entries in another order are not equal.
    return ObjectUtils.equals(name, o.name) && entries.equals(o.entries);
  }

  @Override
  public String toString() {
    return "BradatoAcl[" + name + ", " + entries + "]";
  }
}
