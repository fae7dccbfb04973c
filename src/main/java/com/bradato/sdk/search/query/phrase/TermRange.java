/*
 * Holds two string bounds, each null for an open end, and two flags that say whether each bound
 * itself matches; the flags start true, so a new range includes both ends.
 */
package com.bradato.sdk.search.query.phrase;

import com.bradato.sdk.search.query.QueryText;
import com.bradato.util.ObjectUtils;

/**
 * Matches the terms between a lower and an upper term (a null bound is open), each bound included
 * unless said otherwise. Its text form is {@code range("lower", "upper", includeLower,
 * includeUpper)}.
 */
public class TermRange extends Phrase {

  private static final long serialVersionUID = -5294738560124873217L;

  private String lowerTerm;
  private String upperTerm;
  private boolean includeLower = true;
  private boolean includeUpper = true;

  public String getLowerTerm() {
    return lowerTerm;
  }

  public void setLowerTerm(final String lowerTerm) {
    this.lowerTerm = lowerTerm;
  }

  public String getUpperTerm() {
    return upperTerm;
  }

  public void setUpperTerm(final String upperTerm) {
    this.upperTerm = upperTerm;
  }

  public boolean isIncludeLower() {
    return includeLower;
  }

  public void setIncludeLower(final boolean includeLower) {
    this.includeLower = includeLower;
  }

  public boolean isIncludeUpper() {
    return includeUpper;
  }

  public void setIncludeUpper(final boolean includeUpper) {
    this.includeUpper = includeUpper;
  }

  @Override
  public String toString(final boolean full) {
    // Bounds are quoted and flags written as words: lower "a", no upper bound and includeUpper
    // false give range("a", null, true, false).
    return QueryText.format("range", getBoost(), parameters(), full, lowerTerm, upperTerm, includeLower, includeUpper);
  }

  @Override
  public int hashCode() {
    // Only the bounds feed the hash; ranges that differ only in their flags get the same hash but
    // still differ under equals, which the hash contract allows.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(super.hashCode(), lowerTerm), upperTerm);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!super.equals(obj)) {
      return false;
    }
    // Phrase.equals already required the same class, so this cast cannot fail.
    final TermRange o = (TermRange) obj;
    return ObjectUtils.equals(lowerTerm, o.lowerTerm) && ObjectUtils.equals(upperTerm, o.upperTerm)
        && includeLower == o.includeLower && includeUpper == o.includeUpper;
  }
}
