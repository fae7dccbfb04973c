package com.bradato.platform.perfmon.model;

import com.bradato.sdk.util.BaseTypesMap;
import com.bradato.util.serialization.UseDefaultConverter;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * A dimensional thing to which monitoring data can be tracked
 *
 */
public abstract class AbstractMonitoredThing implements Iterable<Map.Entry<String, String>>, Serializable, UseDefaultConverter, Cloneable {

	/**
	 * Fixed serial version for Java serialization. Changing it makes previously serialized
	 * instances unreadable.
	 */
	private static final long serialVersionUID = -7478580906463735823L;

	public static final String SUBSYSTEM_HARDWARE = "Hardware";
	public static final String SUBSYSTEM_OS = "OS";
	public static final String SUBSYSTEM_GC = "GarbageCollection";
	public static final String SUBSYSTEM_PROCESS = "Process";
	public static final String SUBSYSTEM_ESB = "ESB";
	public static final String SUBSYSTEM_INDEX = "Index";
	public static final String SUBSYSTEM_INGESTION = "Ingestion";
	public static final String SUBSYSTEM_QUERY = "Query";
	public static final String SUBSYSTEM_CONNECTOR = "Connector";
	public static final String SUBSYSTEM_NODEHEALTH = "NodeHealth";
	public static final String SUBSYSTEM_SQLSDK = "SqlSdk";
	public static final String SUBSYSTEM_STORE = "Store";
	public static final String SUBSYSTEM_CONFIGURATION = "Configuration";
	public static final String SUBSYSTEM_DSD = "DSD";

	/**
	 * The ID of the monitored thing. -1 until an id has been assigned.
	 */
	private volatile long id = -1L;

	/** The descriptive message for the monitored thing */
	private String description;

	/** The subsystem the thing monitors */
	private String subsystem;

	/** Metadata metrics property names and values. Specific to the returned type */
	private BaseTypesMap<String, String> metadata = null;

	public AbstractMonitoredThing() {
		this(null, null);
	}

	public AbstractMonitoredThing(String subsystem, String description) {
		this.subsystem = subsystem;
		this.description = description;
	}

	/**
	 * @return the metric's id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param id new metric id
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @return the subsystem
	 */
	public String getSubsystem() {
		return subsystem;
	}

	/**
	 * @param subsystem the subsystem to set
	 */
	public void setSubsystem(String subsystem) {
		this.subsystem = subsystem;
	}

	/**
	 * Returns the metrics's metadata key=value list
	 * @return metadata
	 */
	public BaseTypesMap<String, String> getMetadata() {
		return metadata;
	}

	/**
	 * @param metadata the metadata to set
	 */
	public void setMetadata(BaseTypesMap<String, String> metadata) {
		this.metadata = metadata;
	}

	/**
	 * Returns the description message for the thing
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description for the thing
	 * @param message Description message
	 */
	public void setDescription(String message) {
		this.description = message;
	}

	/**
	 * Populates the metadata field (as needed) and adds the name=value pair.
	 * @param key
	 * @param value
	 */
	public AbstractMonitoredThing addMetadata(String key, String value) {
		// A null String value is dropped, not stored. This also means a null value never removes
		// an existing key through this overload.
		if(value!=null) {
			addAndInitMetadata(key, value);
		}
		return this;
	}

	/**
	 * Populates the metadata field (as needed) and adds the name=value pair.
	 * @param key
	 * @param value
	 */
	public AbstractMonitoredThing addMetadata(String key, int value) {
		addAndInitMetadata(key, value);
		return this;
	}

	/**
	 * Populates the metadata field (as needed) and adds the name=value pair.
	 * @param key
	 * @param value
	 */
	public AbstractMonitoredThing addMetadata(String key, long value) {
		addAndInitMetadata(key, value);
		return this;
	}

	/**
	 * Populates the metadata field (as needed) and adds the name=value pair.
	 * @param key
	 * @param value
	 */
	public AbstractMonitoredThing addMetadata(String key, double value) {
		addAndInitMetadata(key, value);
		return this;
	}

	/**
	 * Populates the metadata field (as needed) and adds the name=value pair.
	 * @param key
	 * @param value
	 */
	public AbstractMonitoredThing addMetadata(String key, boolean value) {
		addAndInitMetadata(key, value);
		return this;
	}

	/**
	 * Populates the metadata field (as needed) and adds the name=value pair.
	 * @param key
	 * @param value
	 */
	public AbstractMonitoredThing addMetadata(String key, float value) {
		addAndInitMetadata(key, value);
		return this;
	}

	/**
	 * Adds the messages of the throwable and its causes under numbered keys.
	 * @param key
	 * @param t
	 */
	public void addMetadata(String key, Throwable t) {
		if (t == null) {
			return;
		}
		// Cause chain messages are stored under key.message.0, key.message.1 and so on, outermost
		// first. A null message is skipped, but the counter still advances, so numbers can have
		// gaps. A cause cycle would make this loop run forever.
		addMetadata(key + ".message.0", t.getMessage());
		int count = 1;
		Throwable cause = t;
		while ((cause = cause.getCause()) != null) {
			addMetadata(key + ".message." + count, cause.getMessage());
			count++;
		}
	}

	/**
	 * Tests for the presence of the metadata key
	 * @param key
	 * @return true if and only if key is present in the metadata
	 */
	public boolean containsMetadata(String key) {
		return metadata!=null && metadata.containsKey(key);
	}


	/**
	 * Get the metadata value for a particular key
	 * @param key
	 * @return the value, or null if not present
	 */
	public String getMetadata(String key) {
		return metadata==null ? null : metadata.get(key);
	}

	/**
	 * The default is used only when the key is absent, so a key that is present is returned as is.
	 */
	public String getMetadata(String key, String def) {
		return (metadata==null || !metadata.containsKey(key)) ? def : metadata.get(key);
	}

	/**
	 * The typed getters round-trip through a String. A stored value that cannot be parsed throws
	 * NumberFormatException and does not fall back to the default. The boolean variant instead
	 * yields false for any text other than "true", ignoring case.
	 */
	public int getMetadata(String key, int def) {
		return Integer.parseInt(getMetadata(key, String.valueOf(def)));
	}

	public long getMetadata(String key, long def) {
		return Long.parseLong(getMetadata(key, String.valueOf(def)));
	}

	public float getMetadata(String key, float def) {
		return Float.parseFloat(getMetadata(key, String.valueOf(def)));
	}
	
	public double getMetadata(String key, double def) {
		return Double.parseDouble(getMetadata(key, String.valueOf(def)));
	}
	
	public boolean getMetadata(String key, boolean def) {
		return Boolean.valueOf(getMetadata(key, String.valueOf(def)));
	}
	
	/**
	 * Metadata is created lazily so that things without metadata keep the field null. Every value
	 * is stored through String.valueOf.
	 */
	private void addAndInitMetadata(String key, Object value) {
		if(metadata==null) {
			metadata = new BaseTypesMap<String, String>();
		}
		// The remove is followed by a put, so a null value still ends up stored, as
		// String.valueOf(null) gives "null". The public overloads never pass null here.
		if (value == null) {
			metadata.remove(key);
		}
		metadata.put(key, String.valueOf(value));
	}

	@Override
	public Iterator<Map.Entry<String, String>> iterator() {
		if(metadata==null) {
			return new EmptyIterator();
		}
		return metadata.entrySet().iterator();
	}

	/**
	 * next() returns null instead of throwing, which is only harmless for callers that check
	 * hasNext first.
	 */
	private static final class EmptyIterator implements Iterator<Map.Entry<String, String>> {
		@Override
		public boolean hasNext() {
			return false;
		}
		@Override
		public Map.Entry<String, String> next() {
			return null;
		}
		@Override
		public void remove() {
			//no-op
		}
	}


	/**
	 * The id is not part of equality or the hash. Two things that differ only in id compare equal,
	 * and assigning an id after insertion does not move an object within a hash set.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((metadata == null) ? 0 : metadata.hashCode());
		result = prime * result + ((subsystem == null) ? 0 : subsystem.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof AbstractMonitoredThing)) {
			return false;
		}
		AbstractMonitoredThing other = (AbstractMonitoredThing) obj;
		if (description == null) {
			if (other.description != null) {
				return false;
			}
		} else if (!description.equals(other.description)) {
			return false;
		}
		if (metadata == null) {
			if (other.metadata != null) {
				return false;
			}
		} else if (!metadata.equals(other.metadata)) {
			return false;
		}
		if (subsystem == null) {
			if (other.subsystem != null) {
				return false;
			}
		} else if (!subsystem.equals(other.subsystem)) {
			return false;
		}
		return true;
	}

	/**
	 * The metadata map is copied, so metadata changes on the clone do not reach the original.
	 * Other fields are shared or copied by Object.clone.
	 */
	@Override
	protected AbstractMonitoredThing clone() {
		try {
			final AbstractMonitoredThing amt = (AbstractMonitoredThing) super.clone();
			if (metadata != null) {
				amt.metadata = new BaseTypesMap<>(metadata);
			}
			return amt;
		} catch (CloneNotSupportedException e) {
			//Shouldn't be possible,
			throw new RuntimeException(e);
		}
	}
}
