package com.bradato.sdk.search.facet;

import com.bradato.util.ObjectUtils;

/**
 * Counts the matching documents by the text of a scope (a tagged region, such as a named entity),
 * with that text taken as it is or case ignored.
 */
public class ScopeFacetRequest extends FacetRequest {

  private static final long serialVersionUID = -1672935401228764932L;

  /**
   * Whether texts differing only in case count as one value.
   */
  public enum CaseMode {
    SENSITIVE, INSENSITIVE
  }

  private String scope;
  /**
   * Defaults to SENSITIVE, so "Paris" and "paris" stay separate values unless INSENSITIVE is set.
   */
  private CaseMode caseMode = CaseMode.SENSITIVE;

  public String getScope() {
    return scope;
  }

  public void setScope(final String scope) {
    this.scope = scope;
  }

  public CaseMode getCaseMode() {
    return caseMode;
  }

  public void setCaseMode(final CaseMode caseMode) {
    this.caseMode = caseMode;
  }

  @Override
  public int hashCode() {
    // caseMode is left out, so requests differing only in it hash alike but are unequal.
    return ObjectUtils.hashCode(super.hashCode(), scope);
  }

  @Override
  public boolean equals(final Object obj) {
    return super.equals(obj) && ObjectUtils.equals(scope, ((ScopeFacetRequest) obj).scope)
        && caseMode == ((ScopeFacetRequest) obj).caseMode;
  }
}
