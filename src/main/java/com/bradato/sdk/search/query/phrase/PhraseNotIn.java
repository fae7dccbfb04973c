package com.bradato.sdk.search.query.phrase;

import com.bradato.sdk.search.query.QueryText;
import com.bradato.util.ObjectUtils;

/**
 * Matches where the include phrase occurs outside of any match of the exclude phrase (such as a term not inside a given scope). Its text form is {@code phraseNotIn(include, exclude)}.
 */
public class PhraseNotIn extends Phrase {

  private static final long serialVersionUID = -4306016590946421975L;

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
    // Same shape as PhraseNot; only the name phraseNotIn tells the two text forms apart.
    return QueryText.format("phraseNotIn", getBoost(), parameters(), full, includePhrase, excludePhrase);
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(ObjectUtils.hashCode(super.hashCode(), includePhrase), excludePhrase);
  }

  @Override
  public boolean equals(final Object obj) {
    // super.equals has checked the class, so the casts cannot fail and a PhraseNot with the same
    // phrases is never equal.
    return super.equals(obj) && ObjectUtils.equals(includePhrase, ((PhraseNotIn) obj).includePhrase)
        && ObjectUtils.equals(excludePhrase, ((PhraseNotIn) obj).excludePhrase);
  }
}
