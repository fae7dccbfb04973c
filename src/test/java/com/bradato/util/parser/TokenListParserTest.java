/*
 * Checks that a TokenList written by TokenConverter inside an XStreamSerializer gives a compact
 * bracketed text form and reads back equal. It also checks that TokenListParser.parse throws
 * IllegalArgumentException on malformed text.
 */
package com.bradato.util.parser;

import static org.junit.Assert.assertEquals;

import com.bradato.sdk.token.Token;
import com.bradato.sdk.token.TokenAnnotation;
import com.bradato.sdk.token.TokenList;
import com.bradato.util.XStreamSerializer;
import com.bradato.util.serialization.TokenConverter;
import com.thoughtworks.xstream.io.xml.DomDriver;

import org.junit.Test;

public class TokenListParserTest {

  @Test
  public void tokenListsSurviveTheWire() throws Exception {
    final TokenList tokens = new TokenList();
    // Position 1 holds "running" plus an alternative "run" whose flags are STEM and LEMMA combined
    // by OR-ing their masks.
    tokens.startPosition(1, new Token("running", 0));
    tokens.addToken(new Token("run", TokenAnnotation.STEM.mask() | TokenAnnotation.LEMMA.mask()));
    tokens.endPosition();
    // The token at position 3 is made of the characters the text form treats specially.
    tokens.startPosition(3, new Token("a, [b] | c\\d", 0));
    tokens.endPosition();
    final XStreamSerializer xs = new XStreamSerializer("token-test", new DomDriver()) {
    };
    xs.registerConverter(TokenConverter.class);
    xs.addAlias("tokens", TokenList.class);
    final String xml = xs.serialize(tokens);
    // Alternatives at one position are joined by ", " and flags follow "|"; position 1 has no
    // prefix while position 3 is written as "3:". Comma, brackets, bar and backslash in token text
    // get a backslash escape.
    assertEquals("<tokens>[running, run|STEM|LEMMA] 3:[a\\, \\[b\\] \\| c\\\\d]</tokens>", xml);
    assertEquals(tokens, xs.deserialize(xml));

    // "[a" lacks its closing bracket, "x:" is not a number, NOPE is no annotation name, and "a"
    // has no brackets at all.
    for (final String bad : new String[] { "[a", "x:[a]", "[a|NOPE]", "a" }) {
      try {
        TokenListParser.parse(bad, new TokenList());
        throw new AssertionError(bad);
      } catch (final IllegalArgumentException expected) {
        // malformed
      }
    }
  }
}
