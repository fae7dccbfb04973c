package com.bradato.util.parser;

import com.bradato.sdk.token.Token;

/**
 * Receives the positions of a {@link com.bradato.sdk.token.TokenList} in order: each position
 * starts with its first token, may add more tokens at the same position, and then ends.
 */
public interface TokenListSerializer {

  /**
   * Starts a position.
   *
   * @param increment how many positions after the previous one this one is (1 for the next)
   * @param token the first token at the position
   */
  void startPosition(int increment, Token token);

  /**
   * Adds another token at the current position.
   */
  void addToken(Token token);

  /**
   * Ends the current position.
   */
  void endPosition();
}
