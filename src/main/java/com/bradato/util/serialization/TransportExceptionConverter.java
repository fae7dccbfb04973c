/*
 * Plugs TransportException into the inherited BradatoExceptionConverter logic by matching only
 * that exact class and building instances through the overridden factory method.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.TransportException;
import com.bradato.sdk.error.ErrorCode;

/**
 * XStream converter for {@link TransportException} objects.
 */
public class TransportExceptionConverter extends BradatoExceptionConverter {
    /** {@inheritDoc} */
    @SuppressWarnings("rawtypes")
    public boolean canConvert(final Class type) {
        return TransportException.class.equals(type);
    }

    /** {@inheritDoc} */
    @Override
    protected TransportException newBradatoException(final String context,
            final ErrorCode code, final Throwable cause,
            final String message) {
        // Builds the exception from the decoded error code, cause and message.
        return new TransportException(code, cause, message);
    }
}
