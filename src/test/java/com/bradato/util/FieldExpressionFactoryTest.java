/*
 * Checks that FieldExpressionFactory.parseFieldExpression reads back the text a FieldExpression
 * prints, and that it refuses blank text, text with a space and text written as a function call.
 */
package com.bradato.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.fields.FieldExpression;

import org.junit.Test;

public class FieldExpressionFactoryTest {

  @Test
  public void readsBackTheStoredFieldsOfARequest() {
    final QueryRequest request = new QueryRequest();
    request.setFields("title", ".id", "*_text");
    for (final FieldExpression fe : request.getFields()) {
      // Each stored expression is printed with toString and parsed again, so the printed text must
      // carry everything that equals compares.
      assertEquals(fe, FieldExpressionFactory.parseFieldExpression(fe.toString()));
    }
  }

  @Test
  public void rejectsWhatIsNoFieldName() {
    // Empty and whitespace-only input fail as well as text with an inner space or parentheses, so
    // the parser cannot rely on trimming alone.
    for (final String text : new String[] {"", "  ", "two words", "upper(title)"}) {
      try {
        FieldExpressionFactory.parseFieldExpression(text);
        fail("accepted '" + text + "'");
      } catch (final IllegalArgumentException expected) {
        // expected
      }
    }
  }
}
