package com.bradato.sdk.token;

import com.bradato.util.ObjectUtils;

import java.io.Serializable;

/**
 * A token of analysed text: its text and the mask of its {@link TokenAnnotation}s.
 */
public class Token implements Serializable {

  private static final long serialVersionUID = -6946289751108627914L;

  /** The characters escaped with a backslash in the text form. */
  static final String SPECIAL = "\\,[]|";

  private final String text;
  private final long annotations;

  public Token(final String text, final long annotations) {
    this.text = text;
    this.annotations = annotations;
  }

  public String getText() {
    return text;
  }

  /**
   * @return the mask of the token's annotations (see {@link TokenAnnotation#mask()})
   */
  public long getAnnotations() {
    return annotations;
  }

  /**
   * Writes the text form that {@link com.bradato.util.parser.TokenListParser} reads: the text with
   * each of {@code \ , [ ] |} escaped by a backslash, then "|" and the name of each annotation.
   */
  public void writeTo(final StringBuilder sb) {
    // E.g. the text "a|b" is written as "a\|b", so its bar cannot be read as the start of an
    // annotation.
    for (int i = 0; i < text.length(); i++) {
      final char c = text.charAt(i);
      if (SPECIAL.indexOf(c) >= 0) {
        sb.append('\\');
      }
      sb.append(c);
    }
    // Annotations are written in declaration order, not the order they were set; bits no
    // annotation matches are left out of the text form.
    for (final TokenAnnotation annotation : TokenAnnotation.values()) {
      if ((annotations & annotation.mask()) != 0) {
        sb.append('|').append(annotation);
      }
    }
  }

  @Override
  public int hashCode() {
    // Hashes both fields, which are what equals compares.
    return ObjectUtils.hashCode(Long.hashCode(annotations), text);
  }

  @Override
  public boolean equals(final Object obj) {
    return obj instanceof Token && annotations == ((Token) obj).annotations
        && ObjectUtils.equals(text, ((Token) obj).text);
  }

  @Override
  public String toString() {
    // The same text form writeTo produces.
    final StringBuilder sb = new StringBuilder();
    writeTo(sb);
    return sb.toString();
  }
}
