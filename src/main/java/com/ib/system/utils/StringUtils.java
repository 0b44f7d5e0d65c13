package com.ib.system.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Помощни методи за текст.
 */
public final class StringUtils {

	private static final Pattern NUMBERS = Pattern.compile("\\d+");
	private static final Pattern EMAIL = Pattern.compile("^[\\w!#$%&'*+/=?^`{|}~-]+(\\.[\\w!#$%&'*+/=?^`{|}~-]+)*@([A-Za-z0-9-]+\\.)+[A-Za-z0-9-]{2,}$");

	private StringUtils() {
	}

	/**
	 * @return поредиците от цифри в текста, по реда им (напр. ЕГН от "PNOBG-7501010010")
	 */
	public static ArrayList<String> getNumbersFromString(String s) {
		ArrayList<String> result = new ArrayList<>();
		if (s != null) {
			Matcher m = NUMBERS.matcher(s);
			while (m.find()) {
				result.add(m.group());
			}
		}
		return result;
	}

	/**
	 * @return дали текстът е валиден e-mail адрес
	 */
	public static boolean isEmailValid(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * @return stack trace-ът на грешката като текст
	 */
	public static String stack2string(Throwable e) {
		StringWriter sw = new StringWriter();
		try (PrintWriter pw = new PrintWriter(sw)) {
			e.printStackTrace(pw);
		}
		return sw.toString();
	}
}
