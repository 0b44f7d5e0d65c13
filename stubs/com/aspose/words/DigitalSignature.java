// Заместител (stand-in) на Aspose.Words (не е в Maven Central) - виж README, "Заместители в stubs/".
package com.aspose.words;

import java.security.cert.X509Certificate;

/**
 * Заместител на com.aspose.words.DigitalSignature (Aspose.Words): подпис на OOXML документ,
 * прочетен и проверен от Apache POI (вж. {@link Document}).
 */
public class DigitalSignature {

	private final X509Certificate cert;
	private final boolean valid;

	DigitalSignature(X509Certificate cert, boolean valid) {
		this.cert = cert;
		this.valid = valid;
	}

	/** Името на титуляря на сертификата (X.500, напр. "CN=..., O=..."). */
	public String getSubjectName() {
		return cert.getSubjectX500Principal().toString();
	}

	/** Името на издателя на сертификата (X.500). */
	public String getIssuerName() {
		return cert.getIssuerX500Principal().toString();
	}

	/** Дали подписът отговаря на подписаното съдържание. */
	public boolean isValid() {
		return valid;
	}
}
