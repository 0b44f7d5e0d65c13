package com.ib.system.exceptions;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Обща основа за exceptions използвани в приложението.
 *
 */
public class BaseException extends Exception {
	private static final long serialVersionUID = 7709852185136724018L;

	/**
	 * Статичен метод за форматиране на съобщение чрез ResourceBundle.
	 * @param bundleName
	 *            bundle name
	 * @param locale
	 *            locale
	 * @param key
	 *            key in bundle
	 * @param params
	 *            message parameters
	 * @return formatted message
	 */
	public static String formMessage(String bundleName, Locale locale, String key, Object... params) {
		ResourceBundle rb = ResourceBundle.getBundle(bundleName, locale);
		String msg = null;
		try {
			msg = rb.getString(key);
			if (params != null && params.length > 0) {
				msg = MessageFormat.format(msg, params);
			}
		} catch (MissingResourceException e) {
			msg = "Key " + key + " not found";
		}
		return msg;
	}

	/**
	 * Конструктор
	 * @param message
	 *            exception message
	 */
	public BaseException(String message) {
		super(message);
	}

	/**
	 * Конструктор
	 * @param message
	 *            exception message
	 * @param cause
	 *            exception from where this exception was initiated
	 */
	public BaseException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Конструктор
	 * @param cause
	 *            exception from where this exception was initiated
	 */
	public BaseException(Throwable cause) {
		this(cause == null ? null : cause.getMessage(), cause);
	}
}
