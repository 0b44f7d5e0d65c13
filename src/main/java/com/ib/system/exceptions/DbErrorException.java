/*
 * Database failure raised by the DAO methods, which wrap the caught exception and add a message
 * naming the failed operation.
 */
package com.ib.system.exceptions;

public class DbErrorException extends BaseException {
	private static final long serialVersionUID = 31486867360430L;

	public DbErrorException(String message) {
		super(message);
	}

	public DbErrorException(String message, Throwable e) {
		super(message, e);
	}

	public DbErrorException(Throwable e) {
		super(e);
	}
}
