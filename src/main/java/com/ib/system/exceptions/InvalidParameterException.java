/*
 * Error for an invalid parameter, carrying only a message and no cause.
 */
package com.ib.system.exceptions;

public class InvalidParameterException extends BaseException {
	private static final long serialVersionUID = 24179352201373L;

	public InvalidParameterException(String message) {
		super(message);
	}
}
