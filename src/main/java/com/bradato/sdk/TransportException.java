package com.bradato.sdk;

import com.bradato.sdk.error.ErrorCode;

public class TransportException extends BradatoException {


    private static final long serialVersionUID = -6857290089989514267L;

    public TransportException(final ErrorCode code, final Throwable cause, final String message, Object ... params) {
        super(code, cause, message, params);
    }

    public TransportException(final ErrorCode code, final String message, Object ... params) {
        super(code, message, params);
    }

    /**
     * This returns a new TransportException whose cause has been converted
     * with BradatoRemoteException.toRemoteException, so that remotely thrown
     * exception types, which may not be present in the receiving environment,
     * are able to be unmarshalled there.
     * @return A copy of this exception with a remote-safe cause.
     */
    @Override
    public TransportException toRemoteException() {

        // Only the message without parameters is passed on, so the copy keeps the code, the
        // converted cause and the stack trace but no params.
        final TransportException e = new TransportException(this.getErrorCode(), BradatoRemoteException.toRemoteException(this.getCause()), this.getOriginalMessage());
        e.setStackTrace(this.getStackTrace());
        return e;
    }

}
