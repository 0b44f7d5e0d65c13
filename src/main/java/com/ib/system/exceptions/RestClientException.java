/*
 * Error from a REST client call; the constructors take a message, a cause, or both, and pass them
 * unchanged to BaseException.
 */
package com.ib.system.exceptions;

public class RestClientException extends BaseException {
	private static final long serialVersionUID = 26450364882324L;

	public RestClientException(String message) {
		super(message);
	}

	public RestClientException(String message, Throwable e) {
		super(message, e);
	}

	public RestClientException(Throwable e) {
		super(e);
	}
}
