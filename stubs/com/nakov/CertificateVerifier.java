// Заместител (stand-in) на com.nakov.CertificateVerifier (непубликуван) - виж README, "Заместители в stubs/".
package com.nakov;

import java.security.GeneralSecurityException;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.ib.system.exceptions.CertificateVerificationException;

/**
 * Заместител на com.nakov.CertificateVerifier (не е публикуван): проверка, че сертификатът води
 * по верига (PKIX, CertPathBuilder на JDK) до един от доверените, валидна към дадената дата.
 * Отзоваването (CRL) не се проверява тук.
 */
public class CertificateVerifier {

	private CertificateVerifier() {
	}

	/**
	 * @param cert    проверяваният сертификат
	 * @param trusted доверени сертификати (всеки е крайна точка на веригата)
	 * @param date    датата, към която веригата трябва да е валидна
	 * @throws CertificateVerificationException ако няма такава верига (или няма доверени сертификати)
	 */
	public static void verifyCertificate(X509Certificate cert, Set<X509Certificate> trusted, Date date) throws CertificateVerificationException {
		try {
			buildPath(cert, trusted, date);
		} catch (GeneralSecurityException e) {
			throw new CertificateVerificationException("Не е намерена валидна верига до доверен сертификат: " + cert.getSubjectX500Principal(), e);
		}
	}

	private static void buildPath(X509Certificate cert, Set<X509Certificate> trusted, Date date) throws GeneralSecurityException {
		Set<TrustAnchor> anchors = new HashSet<>();
		for (X509Certificate t : trusted) {
			anchors.add(new TrustAnchor(t, null));
		}
		X509CertSelector target = new X509CertSelector();
		target.setCertificate(cert);

		PKIXBuilderParameters params = new PKIXBuilderParameters(anchors, target);
		params.setRevocationEnabled(false);
		params.setDate(date);
		List<X509Certificate> certs = new ArrayList<>(trusted);
		certs.add(cert);
		params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(certs)));

		CertPathBuilder.getInstance("PKIX").build(params);
	}
}
