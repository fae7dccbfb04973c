/*
 * Checks that error code constants can be looked up by category name and number. It also checks
 * that they keep their identity through Java serialization and that they format their message
 * templates with the given arguments. A TransportException must keep its code and formatted
 * message when turned into its remote form. In that form the cause becomes a
 * BradatoRemoteException that records the original cause's class name and message.
 */
package com.bradato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bradato.sdk.error.ErrorCode;
import com.bradato.sdk.error.IndexEngineError;
import com.bradato.sdk.error.LinguisticProcessingError;
import com.bradato.sdk.error.TransportError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;

import org.junit.Test;

public class ErrorCodeTest {

  @Test
  public void codesAreFoundAgainAndFormatTheirTexts() throws Exception {
    final ErrorCode code = IndexEngineError.SINGLE_VALUE_ERROR;
    assertSame(code, ErrorCode.getErrorCode("INDEX_ENGINE", 36));
    // No INDEX_ENGINE constant has the number 22, so the lookup yields null rather than throwing.
    assertNull(ErrorCode.getErrorCode("INDEX_ENGINE", 22));
    // Java serialization gives back the very constant, so == checks still hold
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(code);
    }
    assertSame(code, new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject());

    // Several arguments are joined with ", " after the template's text, so "title" and "author"
    // give "title, author".
    assertEquals("Received multiple values for single value fields: title, author",
        code.formatError(null, "title", "author"));
    assertEquals("Too many tokens for fields: body", IndexEngineError.TOO_MANY_TOKENS.formatError(null, "body"));
    // ADD_FAILED formats to its argument alone, with no leading text.
    assertEquals("body", IndexEngineError.ADD_FAILED.formatError(null, "body"));
    assertEquals("Keyphrase ommitted, no language model for locale: fr",
        LinguisticProcessingError.UNSPECIFIED_LOCALE_WARNING.formatError(null, "fr"));
  }

  @Test
  public void transportExceptionKeepsCodeAndMessageWhenMadeRemote() {
    final TransportException e = new TransportException(TransportError.SEND_ERROR, new ConnectException("refused"),
        "Cannot send to %s", "http://localhost/a%20b");
    assertSame(TransportError.SEND_ERROR, e.getErrorCode());
    assertEquals("Cannot send to http://localhost/a%20b", e.getOriginalMessage());
    // getMessage may add text around the original message, so only containment is checked here.
    assertTrue(e.getMessage().contains("Cannot send to http://localhost/a%20b"));

    final TransportException remote = e.toRemoteException();
    assertSame(TransportError.SEND_ERROR, remote.getErrorCode());
    assertEquals(e.getOriginalMessage(), remote.getOriginalMessage());
    assertEquals(e.getMessage(), remote.getMessage());
    // The cast fails with ClassCastException if the remote form kept the original cause type.
    final BradatoRemoteException cause = (BradatoRemoteException) remote.getCause();
    assertEquals(ConnectException.class.getName(), cause.getSourceClass());
    assertEquals("refused", cause.getMessage());
  }
}
