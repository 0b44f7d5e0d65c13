/*
 * Subtype of BaseException that is built only from a message, passed to the superclass.
 */
package com.ib.system.exceptions;

public class ObjectInUseException extends BaseException {
	private static final long serialVersionUID = -802403134024337503L;

	public ObjectInUseException(String message) {
		super(message);
	}
}
