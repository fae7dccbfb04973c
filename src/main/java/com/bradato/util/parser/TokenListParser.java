package com.bradato.util.parser;

import com.bradato.sdk.token.Token;
import com.bradato.sdk.token.TokenAnnotation;
import com.bradato.sdk.token.TokenList;

/**
 * Reads the text form of a token list: positions separated by white space, each written as
 * {@code [token, token]}, after {@code n:} when it lies n &gt; 1 positions after the one before.
 * A token is its text, with each of {@code \ , [ ] |} escaped by a backslash, followed by
 * {@code |NAME} for each of its {@link TokenAnnotation}s (see {@link Token#writeTo}).
 */
public final class TokenListParser {

  private final String text;
  private int pos;

  private TokenListParser(final String text) {
    this.text = text;
  }

  /**
   * Adds the positions of the text to the list; null or blank text adds none.
   *
   * @throws IllegalArgumentException when the text is not of that form
   */
  public static void parse(final String text, final TokenList tokens) {
    if (text != null) {
      new TokenListParser(text).parse(tokens);
    }
  }

  private void parse(final TokenList tokens) {
    while (true) {
      while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
        pos++;
      }
      // Only white space was left, so trailing blanks and an empty text add no position.
      if (pos == text.length()) {
        return;
      }
      int increment = 1;
      final int bracket = text.indexOf('[', pos);
      // Text before the bracket is the n: prefix; with none, the bracket sits at pos and the
      // increment stays 1.
      if (bracket > pos) {
        if (text.charAt(bracket - 1) != ':') {
          throw error();
        }
        try {
          // The colon is cut off: for "3:[a]" the text "3" is parsed and the increment is 3.
          increment = Integer.parseInt(text.substring(pos, bracket - 1));
        } catch (final NumberFormatException e) {
          throw error();
        }
      } else if (bracket < 0) {
        throw error();
      }
      pos = bracket + 1;
      tokens.startPosition(increment, readToken());
      while (expect(",]") == ',') {
        // Only one space after a comma is skipped; any further ones become part of the next
        // token's text.
        if (pos < text.length() && text.charAt(pos) == ' ') {
          pos++;
        }
        tokens.addToken(readToken());
      }
      tokens.endPosition();
    }
  }

  private Token readToken() {
    final StringBuilder sb = new StringBuilder();
    while (pos < text.length() && ",]|".indexOf(text.charAt(pos)) < 0) {
      if (text.charAt(pos) == '\\') {
        // The escaped character is taken as text, even one of , ] |; a backslash at the very end
        // has nothing to escape.
        pos++;
        if (pos == text.length()) {
          throw error();
        }
      }
      sb.append(text.charAt(pos++));
    }
    long annotations = 0;
    while (pos < text.length() && text.charAt(pos) == '|') {
      // Each name runs to the next , ] or |; an unknown name makes valueOf throw, and a repeated
      // one sets the same bit again.
      final int start = ++pos;
      while (pos < text.length() && ",]|".indexOf(text.charAt(pos)) < 0) {
        pos++;
      }
      try {
        annotations |= TokenAnnotation.valueOf(text.substring(start, pos)).mask();
      } catch (final IllegalArgumentException e) {
        throw error();
      }
    }
    return new Token(sb.toString(), annotations);
  }

  private char expect(final String chars) {
    if (pos == text.length() || chars.indexOf(text.charAt(pos)) < 0) {
      throw error();
    }
    return text.charAt(pos++);
  }

  private IllegalArgumentException error() {
    return new IllegalArgumentException("Not a token list at offset " + pos + ": " + text);
  }
}
