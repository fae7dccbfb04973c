/*
 * Holds one mutable string in a platform message. Every constructor goes through the no-argument
 * one, which assigns a fresh random client id and clears the message id. Equality and hash codes
 * combine the base message's state with the string.
 */
package com.bradato.sdk.esb;

import com.bradato.util.ObjectUtils;

import java.util.UUID;

public class StringMessage extends AbstractPlatformMessage {

	private String str = null;

	public StringMessage() {
		super.setClientId(UUID.randomUUID());
		super.setMessageId(null);
	}

	public StringMessage(final String string) {
		this();
		this.setString(string);
	}

	/**
	 * Like the other constructors it gets a random client id. Format errors from String.format
	 * propagate.
	 */
	public StringMessage(final String format, final Object... args) {
		this();
		this.setString(String.format(format, args));
	}

	public String getString() {
		return this.str;
	}

	public void setString(final String string) {
		this.str = string;
	}

	public String toString() {
		// String concatenation turns a null string into the word null after the base text.
		return super.toString() + " " + this.getString();
	}

	@Override
	public int hashCode() {
		return ObjectUtils.hashCode(super.hashCode(), this.str);
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof StringMessage) {
			if (super.equals(obj)) {
				return ObjectUtils.equals(this.str, ((StringMessage) obj).str);
			}
		}
		return false;
	}
}
