package com.bradato.service;

/**
 * Credentials for services reached over HTTP.
 *
 */
public interface AuthParams {

	/**
	 * Read only by factories that override setAuthParams.
	 */
	public String getUsername();
	
	public String getPassword();
	
}
