package com.bradato.sdk.search.query;

import com.bradato.util.ObjectUtils;

import java.util.List;

/**
 * Restricts its query to the documents a principal may see. Each document names its ACL in the
 * ACL field (or, by default, the anonymous ACL); the ACL query finds the ACL documents (by the id
 * field) whose allow field grants, and whose deny field does not deny, the principals the
 * principal query finds. Documents in the unsecured zones are not restricted. Its text form is
 * {@code acl("idField", "aclField", "allowField", "denyField", "anonymousAcl", query, aclQuery,
 * principalQuery, "zone", ...)}.
 */
public class AccessControlQuery extends Query {

  private static final long serialVersionUID = 8952330547912375621L;

  private String idField;
  private String aclField;
  private String allowField;
  private String denyField;
  private String anonymousAcl;
  private Query query;
  private Query aclQuery;
  private Query principalQuery;
  private List<String> unsecuredZones;

  public String getIdField() {
    return idField;
  }

  public void setIdField(final String idField) {
    this.idField = idField;
  }

  public String getAclField() {
    return aclField;
  }

  public void setAclField(final String aclField) {
    this.aclField = aclField;
  }

  public String getAllowField() {
    return allowField;
  }

  public void setAllowField(final String allowField) {
    this.allowField = allowField;
  }

  public String getDenyField() {
    return denyField;
  }

  public void setDenyField(final String denyField) {
    this.denyField = denyField;
  }

  public String getAnonymousAcl() {
    return anonymousAcl;
  }

  public void setAnonymousAcl(final String anonymousAcl) {
    this.anonymousAcl = anonymousAcl;
  }

  public Query getQuery() {
    return query;
  }

  public void setQuery(final Query query) {
    this.query = query;
  }

  public Query getAclQuery() {
    return aclQuery;
  }

  public void setAclQuery(final Query aclQuery) {
    this.aclQuery = aclQuery;
  }

  public Query getPrincipalQuery() {
    return principalQuery;
  }

  public void setPrincipalQuery(final Query principalQuery) {
    this.principalQuery = principalQuery;
  }

  /**
   * @return the zones whose documents are not restricted, or null for none
   */
  public List<String> getUnsecuredZones() {
    return unsecuredZones;
  }

  /**
   * Keeps the list given, not a copy, so later changes to it show in the text form and in
   * equality.
   */
  public void setUnsecuredZones(final List<String> unsecuredZones) {
    this.unsecuredZones = unsecuredZones;
  }

  @Override
  public String toString(final boolean full) {
    // The order of these arguments is their order in the text form, so reordering them changes the
    // text form.
    return QueryText.format("acl", getBoost(), parameters(), full, idField, aclField, allowField, denyField,
        anonymousAcl, query, aclQuery, principalQuery, unsecuredZones);
  }

  @Override
  public int hashCode() {
    // Hashes only the ACL field and the query. Equals compares these too, so equal queries still
    // hash alike.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(super.hashCode(), aclField), query);
  }

  @Override
  public boolean equals(final Object obj) {
    // The cast below assumes that super.equals has already returned false for an object of another
    // class.
    if (!super.equals(obj)) {
      return false;
    }
    final AccessControlQuery o = (AccessControlQuery) obj;
    return ObjectUtils.equals(idField, o.idField) && ObjectUtils.equals(aclField, o.aclField)
        && ObjectUtils.equals(allowField, o.allowField) && ObjectUtils.equals(denyField, o.denyField)
        && ObjectUtils.equals(anonymousAcl, o.anonymousAcl) && ObjectUtils.equals(query, o.query)
        && ObjectUtils.equals(aclQuery, o.aclQuery) && ObjectUtils.equals(principalQuery, o.principalQuery)
        && ObjectUtils.equals(unsecuredZones, o.unsecuredZones);
  }
}
