package com.bradato.sdk.admin;

import com.bradato.util.ObjectUtils;

/**
 * Ping is used to check whether a given endpoint is reachable or not.
 */
public class Ping extends AdminMessage {

	private String fromHost;

	private Ping() {}

	public Ping(String fromHost) {
		this.fromHost = fromHost;
	}

	/**
	 * @return the fromHost
	 */
	public String getSourceUri() {
		return fromHost;
	}

	@Override
	public int hashCode() {
	  return ObjectUtils.hashCode(super.hashCode(), fromHost);
	}

	@Override
	public boolean equals(Object other) {
	  // Equal only when the superclass state matches and both carry the same source host; hashCode
	  // mixes in that same field, so keep the two in step.
	  if (other instanceof Ping && super.equals(other)) {
	    return ObjectUtils.equals(fromHost, ((Ping) other).fromHost);
	  }
	  return false;
	}

}
