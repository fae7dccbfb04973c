package com.bradato.sdk.search.query.phrase;

import com.bradato.util.ObjectUtils;

/**
 * A single term of a phrase: its text, where it stood in the query text (start and end offset),
 * and its token annotations as a bit mask of {@code TokenAnnotation} masks. The text form holds
 * the text only.
 */
public abstract class PhraseTerm extends Phrase {

  private static final long serialVersionUID = -8210383340620146951L;

  private String text;
  private int startOffset;
  private int endOffset;
  /**
   * Offsets and annotations are compared in equals but never written in the text form.
   */
  private long annotations;

  public String getText() {
    return text;
  }

  public void setText(final String text) {
    this.text = text;
  }

  public int getStartOffset() {
    return startOffset;
  }

  public void setStartOffset(final int startOffset) {
    this.startOffset = startOffset;
  }

  public int getEndOffset() {
    return endOffset;
  }

  public void setEndOffset(final int endOffset) {
    this.endOffset = endOffset;
  }

  public long getAnnotations() {
    return annotations;
  }

  public void setAnnotations(final long annotations) {
    this.annotations = annotations;
  }

  @Override
  public int hashCode() {
    // Only the text is hashed; terms differing just in offsets or annotations collide but compare
    // unequal.
    return ObjectUtils.hashCode(super.hashCode(), text);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!super.equals(obj)) {
      return false;
    }
    final PhraseTerm o = (PhraseTerm) obj;
    // super.equals has checked the class, so a SearchTerm never equals a WildcardTerm with the
    // same text.
    return ObjectUtils.equals(text, o.text) && startOffset == o.startOffset && endOffset == o.endOffset
        && annotations == o.annotations;
  }
}
