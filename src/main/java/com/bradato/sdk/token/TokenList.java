package com.bradato.sdk.token;

import com.bradato.util.parser.TokenListSerializer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The tokens of analysed text by position: each position holds one or more tokens (a word and,
 * say, its stem or synonyms), and lies a number of positions (its increment) after the one
 * before. It is built through its {@link TokenListSerializer} methods.
 */
public class TokenList implements TokenListSerializer, Serializable {

  private static final long serialVersionUID = 4163412386470133346L;

  /**
   * Every position holds at least one token, because only startPosition creates one and it adds
   * the first token.
   */
  private final List<Position> positions = new ArrayList<Position>();

  /**
   * One position: its increment and its tokens.
   */
  private static final class Position implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int increment;
    private final List<Token> tokens = new ArrayList<Token>();

    Position(final int increment) {
      this.increment = increment;
    }

    @Override
    public int hashCode() {
      return 31 * tokens.hashCode() + increment;
    }

    @Override
    public boolean equals(final Object obj) {
      return obj instanceof Position && increment == ((Position) obj).increment
          && tokens.equals(((Position) obj).tokens);
    }
  }

  @Override
  public void startPosition(final int increment, final Token token) {
    final Position position = new Position(increment);
    position.tokens.add(token);
    positions.add(position);
  }

  /**
   * @throws IllegalStateException when no position was started
   */
  @Override
  public void addToken(final Token token) {
    if (positions.isEmpty()) {
      throw new IllegalStateException("No position to add a token to");
    }
    // Tokens always join the most recently started position.
    positions.get(positions.size() - 1).tokens.add(token);
  }

  /**
   * Nothing to close: the next startPosition ends the current position.
   */
  @Override
  public void endPosition() {
  }

  /**
   * @return the number of positions
   */
  public int size() {
    return positions.size();
  }

  /**
   * Passes each position with its tokens to the serializer, in order.
   */
  public void writeTo(final TokenListSerializer out) {
    for (final Position position : positions) {
      // The first token must go through startPosition. get(0) relies on every position holding at
      // least one token.
      out.startPosition(position.increment, position.tokens.get(0));
      for (int i = 1; i < position.tokens.size(); i++) {
        out.addToken(position.tokens.get(i));
      }
      out.endPosition();
    }
  }

  /**
   * Writes the binary form {@link #readExternal(DataInput)} reads.
   */
  public void writeExternal(final DataOutput out) throws IOException {
    // Layout: position count, then per position its increment and token count, then per token its
    // text and annotation mask. writeUTF fails for text longer than 65535 bytes once encoded.
    out.writeInt(positions.size());
    for (final Position position : positions) {
      out.writeInt(position.increment);
      out.writeInt(position.tokens.size());
      for (final Token token : position.tokens) {
        out.writeUTF(token.getText());
        out.writeLong(token.getAnnotations());
      }
    }
  }

  /**
   * Adds the positions written by {@link #writeExternal(DataOutput)}.
   *
   * @return this list
   */
  public TokenList readExternal(final DataInput in) throws IOException {
    // Positions are appended to those already held. A zero or negative count adds none.
    for (int p = in.readInt(); p > 0; p--) {
      final int increment = in.readInt();
      final int count = in.readInt();
      for (int t = 0; t < count; t++) {
        final Token token = new Token(in.readUTF(), in.readLong());
        // The first token opens the position; a count of zero adds no position at all.
        if (t == 0) {
          startPosition(increment, token);
        } else {
          addToken(token);
        }
      }
    }
    return this;
  }

  @Override
  public int hashCode() {
    return positions.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    return obj instanceof TokenList && positions.equals(((TokenList) obj).positions);
  }
}
