package com.bradato.sdk.esb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.KernelError;

import org.junit.Test;

public class ExceptionResponseTest {

  @Test
  public void givesBackTheCauseWithItsErrorCode() {
    final ExceptionResponse r = new ExceptionResponse(new BradatoException(KernelError.NOT_FOUND, "no %s", "doc1"));
    assertEquals(KernelError.NOT_FOUND, r.getCause().getErrorCode());
    assertEquals("doc1", r.getCause().getErrorContext());
    // A cause that has its own message is returned as it is, and the given format is ignored.
    assertSame(r.getCause(), r.getCause("ignored %s", "x"));

    // A plain exception is wrapped as an unhandled one with its own message.
    final ExceptionResponse plain = new ExceptionResponse(new IllegalStateException("boom 100%"));
    assertEquals(KernelError.UNHANDLED_EXCEPTION, plain.getCause().getErrorCode());
    // The message is kept verbatim, so the lone '%' is never read as a format specifier.
    assertEquals("boom 100%", plain.getCause().getOriginalMessage());

    // A cause without a message of its own is rebuilt from the given one and keeps its code.
    final BradatoException rebuilt = new ExceptionResponse(new BradatoException(KernelError.NOT_FOUND, ""))
        .getCause("missing %s", "x");
    assertEquals(KernelError.NOT_FOUND, rebuilt.getErrorCode());
    assertEquals("missing x", rebuilt.getOriginalMessage());
  }
}
