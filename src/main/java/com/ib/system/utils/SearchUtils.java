package com.ib.system.utils;

import java.util.Date;

/**
 * Помощни методи за търсене и за четене на стойности от резултати на native заявки.
 */
public final class SearchUtils {

	private SearchUtils() {
	}

	/**
	 * @return датата (java.sql.Date/Timestamp са Date) или null
	 */
	public static Date asDate(Object o) {
		if (o == null) {
			return null;
		}
		if (o instanceof Date) {
			return (Date) o;
		}
		if (o instanceof java.time.LocalDateTime) {
			return java.sql.Timestamp.valueOf((java.time.LocalDateTime) o);
		}
		if (o instanceof java.time.LocalDate) {
			return java.sql.Date.valueOf((java.time.LocalDate) o);
		}
		throw new IllegalArgumentException("Не е дата: " + o.getClass().getName());
	}

	/**
	 * @return цяло число от Number или от числов текст (напр. код от CHAR колона), null за null/празен текст
	 */
	public static Integer asInteger(Object o) {
		if (o == null) {
			return null;
		}
		if (o instanceof Integer) {
			return (Integer) o;
		}
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		String s = trimToNULL(o.toString());
		return s == null ? null : Integer.valueOf(s);
	}

	/**
	 * @return текстът на обекта или null
	 */
	public static String asString(Object o) {
		return o == null ? null : o.toString();
	}

	/**
	 * @return текстът без водещи и крайни интервали или null, ако е празен
	 */
	public static String trimToNULL(String s) {
		if (s == null) {
			return null;
		}
		s = s.trim();
		return s.isEmpty() ? null : s;
	}

	/**
	 * @return като {@link #trimToNULL(String)}, с главни букви
	 */
	public static String trimToNULL_Upper(String s) {
		s = trimToNULL(s);
		return s == null ? null : s.toUpperCase();
	}

	/**
	 * @return true за null или текст само от интервали
	 */
	public static boolean isEmpty(String s) {
		return trimToNULL(s) == null;
	}

	/**
	 * Прави шаблон за LIKE, който намира текста навсякъде.
	 * @return "%текст%"
	 */
	public static String incomplete(String s) {
		String t = trimToNULL(s);
		return t == null ? "%" : "%" + t + "%";
	}
}
