package com.ib.system.ws.classif;

import com.ib.system.exceptions.BaseException;

/**
 * Грешка при извикване на уеб услуга чрез {@link WSClient} (недостъпна услуга, SOAP fault и др.).
 */
public class WSClientException extends BaseException {
	private static final long serialVersionUID = -2817396052712405135L;

	public WSClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
