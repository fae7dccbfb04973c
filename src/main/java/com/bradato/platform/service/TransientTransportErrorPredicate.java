/*
 * Treats a failure as retryable only when it holds a TransportException and none of three
 * permanent conditions.
 */
package com.bradato.platform.service;

import com.bradato.sdk.TransportException;
import com.bradato.sdk.error.KernelError;
import com.bradato.sdk.error.TransportError;
import com.bradato.service.AbstractTransientExceptionPredicate;

public class TransientTransportErrorPredicate extends AbstractTransientExceptionPredicate {

	@Override
	public boolean isTransient(Throwable t) {
		boolean isTransient = isPresent(t, TransportException.class);
		// A missing endpoint, a send during shutdown or an unauthorized error overrides the
		// transport match.
		isTransient &= !isPresent(t,TransportError.ENDPOINT_DOES_NOT_EXIST);
		isTransient &= !isPresent(t,TransportError.SEND_DURING_SHUTDOWN_ERROR);
		isTransient &= !isPresent(t,KernelError.UNAUTHORIZED);
		return isTransient;
	}
}
