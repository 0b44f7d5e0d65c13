package com.ib.system.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Правилата в помощните класове, на които стоят проверката на подписи, кешът и търсенията. */
class UtilsRulesTest {

	@Test
	void egn() {
		// Weights 2,4,8,5,10,9,7,3,6 give 60 over the first nine digits, and 60 mod 11 = 5, which
		// is the tenth digit.
		assertTrue(ValidationUtils.isValidEGN("7501010025"));  // 01.01.1975
		assertTrue(ValidationUtils.isValidEGN("7501010010"));  // сума mod 11 = 10 -> 0
		assertTrue(ValidationUtils.isValidEGN("0241010000"));  // 01.01.2002 (месец +40)
		assertTrue(ValidationUtils.isValidEGN("9921010007"));  // 01.01.1899 (месец +20)
		assertFalse(ValidationUtils.isValidEGN("7501010026")); // грешна контролна цифра
		assertFalse(ValidationUtils.isValidEGN("7513010016")); // месец 13 (контролната цифра е вярна)
		assertFalse(ValidationUtils.isValidEGN("7502300013")); // 30 февруари (контролната цифра е вярна)
		// Nine digits only.
		assertFalse(ValidationUtils.isValidEGN("750101001"));
		// ЕГН от полето SERIALNUMBER на сертификат
		List<String> nums = StringUtils.getNumbersFromString("PNOBG-7501010010, 12");
		// Each run of digits comes back as its own string, in order, without the prefix.
		assertEquals(List.of("7501010010", "12"), nums);
	}
}
