/*
 * Wraps a ProcessingResult in a platform message; the constructor fixes the reference, and the
 * getter returns that same object.
 */
package com.bradato.sdk.esb;

/**
 * Message carrying a {@link ProcessingResult}.
 */
public class ProcessingResultMessage extends AbstractPlatformMessage implements PlatformMessage {

	private final ProcessingResult pr;

	public ProcessingResultMessage(ProcessingResult pr) {
		this.pr = pr;
	}

	public ProcessingResult getProcessingResult() {
		return this.pr;
	}
}
