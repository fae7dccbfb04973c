package com.bradato.sdk.esb;

import java.util.Iterator;
import java.util.UUID;

/**
 * Message class to send property data between components.
 */

public class PropertiesMessage extends AbstractPlatformMessage implements Iterable<String> {

	@SuppressWarnings("unused")
	private PropertiesMessage() {
	}

	public PropertiesMessage(final UUID cid) {
		super(cid);
	}

	/**
	 * Arguments alternate between name and value, and both are converted with String.valueOf, so a
	 * null becomes "null". For example, (cid, "a", 1, "b", true) sets a="1" and b="true". An odd
	 * count throws before any property is set.
	 */
	public PropertiesMessage(final UUID cid, final Object... args) {
		this(cid);
		if (args.length % 2 != 0) {
			throw new IllegalArgumentException("Arguments need to be in name value pairs");
		}
		for (int i = 0; i < args.length; i += 2) {
			final String name = String.valueOf(args[i]);
			final String value = String.valueOf(args[i + 1]);
			this.setProperty(name, value);
		}
	}

	/**
	 * Retrieve the value of the named property, converting it to a String. If no such property exists in this
	 * message, the default value will be returned.
	 * 
	 * @param key The name of the property to retrieve
	 * @param defaultVal The value to return if no such property exists in this message.
	 * @return The value of the property or the default value
	 */
	public String getProperty(String key, String defaultVal) {
		// Any non-null value is turned into a string. The default is used only when the value is
		// null or absent.
		final Object o = this.getProperty(key);
		String value = null;
		if (o != null) {
			value = String.valueOf(o);
		}
		if (value == null) {
			value = defaultVal;
		}
		return value;
	}

	/**
	 * Retrieve the value of the named property, converting it to a boolean. If no such property exists in this
	 * message, the default value will be returned.
	 * 
	 * @param key The name of the property to retrieve
	 * @param defaultVal The value to return if no such property exists in this message.
	 * @return The value of the property or the default value
	 */
	public boolean getProperty(String key, boolean defaultVal) {
		// Any stored value other than "true" (case ignored) yields false, never an error.
		return Boolean.valueOf(this.getProperty(key, String.valueOf(defaultVal)));
	}

	/**
	 * Retrieve the value of the named property, converting it to a long. If no such property exists in this
	 * message, the default value will be returned.
	 * 
	 * @param key The name of the property to retrieve
	 * @param defaultVal The value to return if no such property exists in this message.
	 * @return The value of the property or the default value
	 * @throws NumberFormatException The value cannot be parsed into a {@link Long}.
	 */
	public long getProperty(String key, long defaultVal) {
		// The default goes through a round trip to a string and back. A stored value that is not
		// numeric throws rather than falling back to the default.
		return Long.parseLong(this.getProperty(key, String.valueOf(defaultVal)));
	}

	/**
	 * Retrieve the value of the named property, converting it to a int. If no such property exists in this message, the
	 * default value will be returned.
	 * 
	 * @param key The name of the property to retrieve
	 * @param defaultVal The value to return if no such property exists in this message.
	 * @return The value of the property or the default value
	 * @throws NumberFormatException The value cannot be parsed into a {@link Integer}.
	 */
	public int getProperty(String key, int defaultVal) {
		return Integer.parseInt(this.getProperty(key, String.valueOf(defaultVal)));
	}

	@Override
	public Iterator<String> iterator() {
		// Iterates over the metadata keys, which are the property names.
		return super.getMetadata().keySet().iterator();
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(final Object other) {
		// Only another PropertiesMessage can be equal, even if the parent's equality would accept
		// other types.
		return (other instanceof PropertiesMessage && super.equals(other));
	}
}
