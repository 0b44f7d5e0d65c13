/*
 * Subtype of BaseException whose three constructors pass a message, a message with a cause, or a
 * cause straight to the superclass.
 */
package com.ib.system.exceptions;

public class CertificateVerificationException extends BaseException {
	private static final long serialVersionUID = 347081682121294842L;

	public CertificateVerificationException(String message) {
		super(message);
	}

	public CertificateVerificationException(String message, Throwable e) {
		super(message, e);
	}

	public CertificateVerificationException(Throwable e) {
		super(e);
	}
}
