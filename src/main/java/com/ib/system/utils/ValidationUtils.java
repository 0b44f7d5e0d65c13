package com.ib.system.utils;

import java.time.DateTimeException;
import java.time.LocalDate;

/**
 * Проверки на данни.
 */
public final class ValidationUtils {

	private static final int[] EGN_WEIGHTS = { 2, 4, 8, 5, 10, 9, 7, 3, 6 };

	private ValidationUtils() {
	}

	/**
	 * Проверява ЕГН: 10 цифри, валидна дата на раждане (към месеца +20 за 1800-те, +40 за 2000-те)
	 * и контролна цифра (тегла 2,4,8,5,10,9,7,3,6; сума по модул 11, 10 -> 0).
	 */
	public static boolean isValidEGN(String egn) {
		if (egn == null || !egn.matches("\\d{10}")) {
			return false;
		}
		int year = Integer.parseInt(egn.substring(0, 2));
		int month = Integer.parseInt(egn.substring(2, 4));
		int day = Integer.parseInt(egn.substring(4, 6));
		if (month > 40) {
			month -= 40;
			year += 2000;
		} else if (month > 20) {
			month -= 20;
			year += 1800;
		} else {
			year += 1900;
		}
		try {
			LocalDate.of(year, month, day);
		} catch (DateTimeException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 9; i++) {
			sum += (egn.charAt(i) - '0') * EGN_WEIGHTS[i];
		}
		int check = sum % 11;
		if (check == 10) {
			check = 0;
		}
		return check == egn.charAt(9) - '0';
	}
}
