/*
 * Exception for SAML login failures, carrying a message and optionally the error that caused it.
 */
package com.ib.system.saml;

import com.ib.system.exceptions.BaseException;

public class SamlException extends BaseException {
	private static final long serialVersionUID = 15140869870968L;

	public SamlException(String message) {
		super(message);
	}

	/**
	 * Keeps the decoding or XML parsing error when a SAML response cannot be read.
	 */
	public SamlException(String message, Throwable e) {
		super(message, e);
	}
}
