package com.bradato.service;

/**
 * Thrown when the current project's path does not exist because the project was not deployed.
 */
public class NoDeployedProjectException extends RuntimeException   {

	/**
	 * Keep this id unchanged so instances serialized earlier can still be read.
	 */
	static final long serialVersionUID = -7034897190745766939L;
	
	public NoDeployedProjectException(String msg) {
		super(msg);
	}

	
}
