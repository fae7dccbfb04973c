/*
 * Holds two phrases, an include one and an exclude one, each null until set; the text form, hash
 * and equality all cover both, on top of the boost and parameters kept by Phrase.
 */
package com.bradato.sdk.search.query.phrase;

import com.bradato.sdk.search.query.QueryText;
import com.bradato.util.ObjectUtils;

/**
 * Matches where the include phrase occurs and the exclude phrase does not overlap it. Its text form is {@code phraseNot(include, exclude)}.
 */
public class PhraseNot extends Phrase {

  private static final long serialVersionUID = 8829741335043906742L;

  private Phrase includePhrase;
  private Phrase excludePhrase;

  public Phrase getIncludePhrase() {
    return includePhrase;
  }

  public void setIncludePhrase(final Phrase includePhrase) {
    this.includePhrase = includePhrase;
  }

  public Phrase getExcludePhrase() {
    return excludePhrase;
  }

  public void setExcludePhrase(final Phrase excludePhrase) {
    this.excludePhrase = excludePhrase;
  }

  @Override
  public String toString(final boolean full) {
    // Include is written before exclude, so swapping them gives different text; with full set, the
    // nested phrases also write their own boost and parameters.
    return QueryText.format("phraseNot", getBoost(), parameters(), full, includePhrase, excludePhrase);
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(ObjectUtils.hashCode(super.hashCode(), includePhrase), excludePhrase);
  }

  @Override
  public boolean equals(final Object obj) {
    // Phrase.equals has already required the same class, so the casts cannot fail.
    return super.equals(obj) && ObjectUtils.equals(includePhrase, ((PhraseNot) obj).includePhrase)
        && ObjectUtils.equals(excludePhrase, ((PhraseNot) obj).excludePhrase);
  }
}
