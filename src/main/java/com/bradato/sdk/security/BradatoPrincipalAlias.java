package com.bradato.sdk.security;

/**
 * A group membership that says the principal is another name of the group principal: the two
 * stand for the same identity, for example the same user in two realms.
 */
public class BradatoPrincipalAlias extends BradatoGroupMembership {

  private static final long serialVersionUID = -4880474512622437367L;

  /**
   * The alias is stored as the group key, so getGroupKey returns it.
   */
  public BradatoPrincipalAlias(final BradatoPrincipalKey principalKey, final BradatoPrincipalKey aliasKey) {
    super(principalKey, aliasKey);
  }
}
