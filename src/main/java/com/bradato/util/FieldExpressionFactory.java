package com.bradato.util;

import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.fields.StoredField;

import java.util.regex.Pattern;

/**
 * Reads field expressions back from the text form that {@link FieldExpression#toString()}
 * writes. The form this SDK builds is the stored field, written as the bare field name.
 */
public final class FieldExpressionFactory {

  /** A field name: no white space, and none of the characters that start or split an expression. */
  private static final Pattern FIELD_NAME = Pattern.compile("[^\\s(),\"']+");

  private FieldExpressionFactory() {
  }

  /**
   * @param expression the text form of an expression; surrounding white space is ignored
   * @return the expression
   * @throws IllegalArgumentException when the text is no field expression this SDK knows
   */
  public static FieldExpression parseFieldExpression(final String expression) {
    // Null becomes the empty text, which the pattern rejects, so null fails like any other
    // non-name.
    final String text = expression == null ? "" : expression.trim();
    // matches() needs the whole text to be one name, so "a b" or "f(x)" is refused.
    if (!FIELD_NAME.matcher(text).matches()) {
      throw new IllegalArgumentException("Unsupported field expression: '" + expression + "'");
    }
    return new StoredField(text);
  }
}
