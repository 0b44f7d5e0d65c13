/*
 * Subtype of BaseException whose constructors forward a message, a message with a cause, or a
 * cause unchanged to the superclass.
 */
package com.ib.system.exceptions;

public class UnexpectedResultException extends BaseException {
	private static final long serialVersionUID = 347081682121294842L;

	public UnexpectedResultException(String message) {
		super(message);
	}

	public UnexpectedResultException(String message, Throwable e) {
		super(message, e);
	}

	public UnexpectedResultException(Throwable e) {
		super(e);
	}
}
