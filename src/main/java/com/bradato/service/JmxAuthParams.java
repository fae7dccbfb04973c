/*
 * A username and password pair supplied as JMX credentials.
 */
package com.bradato.service;

/**
 * JMX credentials.
 *
 */
public interface JmxAuthParams {

	public String getUsername();
	
	public String getPassword();
	
}
