package com.ib.system.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Помощни методи за дати.
 */
public final class DateUtils {

	private DateUtils() {
	}

	/**
	 * @return най-ранната дата в системата (01.01.1900), от която важат данни без начална дата
	 */
	public static Date systemMinDate() {
		return new GregorianCalendar(1900, Calendar.JANUARY, 1).getTime();
	}

	/**
	 * @return датата от XML или null
	 */
	public static Date toDate(XMLGregorianCalendar xmlDate) {
		return xmlDate == null ? null : xmlDate.toGregorianCalendar().getTime();
	}

	/**
	 * @return датата като dd.MM.yyyy или null
	 */
	public static String printDate(Date date) {
		return date == null ? null : new SimpleDateFormat("dd.MM.yyyy").format(date);
	}

	/**
	 * @return датата и часът като dd.MM.yyyy HH:mm:ss или null
	 */
	public static String printDateFull(Date date) {
		return date == null ? null : new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(date);
	}
}
