/*
 * Runs SignatureUtils on certificates and documents from SignTestData, trusting only CA. The PDF
 * and docx tests check the signer fields, the message and the validity for trusted, untrusted,
 * expired, altered and unsigned input. asposeSignedWord is checked the same way on docx bytes,
 * including its error on a PDF. checkX509Certificate is checked against the CRL file: revocation
 * before and after the signing date, a CRL signed with another key, and a certificate without a
 * CRL point.
 */
package com.ib.system.utils;

import static com.ib.system.utils.SignTestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import com.ib.system.exceptions.UnexpectedResultException;

/** Проверка на подписи на PDF и docx, на сертификата (валидност, доверие, CRL) и четенето през Aspose-заместителя. */
class SignatureUtilsTest {

	private final SignatureUtils utils = new SignatureUtils();
	/**
	 * Only CA is trusted, so anything issued by OTHER_CA must be reported as untrusted.
	 */
	private final Set<java.security.cert.X509Certificate> trusted = Set.of(CA);

	/**
	 * Expected values come from SignTestData.SUBJECT and CA's CN; getError is the failure message
	 * when validity is false.
	 */
	private static void assertSigner(VerifySignature vs) {
		assertEquals("Иван Петров", vs.getSignerName());
		assertEquals("ivan@test.bg", vs.getSignerEmail());
		assertEquals(EGN, vs.getSignerEgn());
		assertEquals("Тест CA", vs.getIssuerName());
		assertEquals(Boolean.FALSE, vs.getRevoked());
		assertEquals("Сертификатът е валиден", vs.getInfoMessage());
		assertTrue(vs.isValid(), vs.getError());
	}

	@Test
	void pdfSignedByTrustedCa() throws Exception {
		List<VerifySignature> list = utils.verifyPDFSignatures(pdf(GOOD, SIGNED), trusted);
		assertEquals(1, list.size());
		assertSigner(list.get(0));
		// The PDF signing time must come back unchanged, to the millisecond.
		assertEquals(SIGNED, list.get(0).getDatSign());
	}

	@Test
	void pdfUntrustedExpiredAndUnsigned() throws Exception {
		VerifySignature vs = utils.verifyPDFSignatures(pdf(UNTRUSTED, SIGNED), trusted).get(0);
		assertFalse(vs.isValid());
		assertEquals("Сертификатът не е издаден от доверен издател!", vs.getInfoMessage());

		// EXPIRED's validity ends before SIGNED, so the signature is invalid and flagged expired.
		vs = utils.verifyPDFSignatures(pdf(EXPIRED, SIGNED), trusted).get(0);
		assertFalse(vs.isValid());
		assertTrue(vs.isExpired());
		assertEquals("Сертификатът не е валиден към датата на подписа", vs.getInfoMessage());

		// подписан, докато сертификатът е бил валиден: валиден, макар и изтекъл днес
		vs = utils.verifyPDFSignatures(pdf(EXPIRED, d("2024-06-01")), trusted).get(0);
		assertTrue(vs.isValid(), vs.getError());
		assertEquals("Сертификатът е бил валиден към датата на подписа", vs.getInfoMessage());

		// Both an unsigned PDF and bytes that are not a PDF give an empty list rather than an
		// exception.
		assertTrue(utils.verifyPDFSignatures(pdf(null, null), trusted).isEmpty());
		assertTrue(utils.verifyPDFSignatures("не е PDF".getBytes(), trusted).isEmpty());
	}

	@Test
	void pdfChangedAfterSigning() throws Exception {
		// Same signer and certificate, but a page value changed inside the signed bytes.
		VerifySignature vs = utils.verifyPDFSignatures(changedPdf(pdf(GOOD, SIGNED)), trusted).get(0);
		assertFalse(vs.isValid());
		assertEquals("Подписът не отговаря на подписаното съдържание на документа!", vs.getInfoMessage());
	}

	@Test
	void docxSignedByTrustedCa() throws Exception {
		List<VerifySignature> list = utils.verifyWordExcelSignatures(docx(GOOD, SIGNED), trusted);
		assertEquals(1, list.size());
		assertSigner(list.get(0));
		// кодът чете времето на подписа (UTC, с 'Z') като местно време
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Expected value: SIGNED formatted as UTC wall time, then parsed in the default zone. With
		// a zone of UTC+3, 10:00Z becomes 10:00 local, which is 07:00Z, three hours before SIGNED.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(utc.format(SIGNED)), list.get(0).getDatSign());

		assertEquals("Сертификатът не е издаден от доверен издател!",
				utils.verifyWordExcelSignatures(docx(UNTRUSTED, SIGNED), trusted).get(0).getInfoMessage());
		// An unsigned docx yields an empty list.
		assertTrue(utils.verifyWordExcelSignatures(docx(null, null), trusted).isEmpty());

		VerifySignature changed = utils.verifyWordExcelSignatures(changedDocx(docx(GOOD, SIGNED)), trusted).get(0);
		assertFalse(changed.isValid());
		assertEquals("Подписът не отговаря на подписаното съдържание на документа!", changed.getInfoMessage());
	}

	@Test
	void asposeSignedWord() throws Exception {
		byte[] signed = docx(GOOD, SIGNED);
		List<VerifySignature> list = SignatureUtils.asposeSignedWord(signed);
		assertEquals(1, list.size());
		assertEquals("Иван Петров", list.get(0).getSignerName());
		assertEquals("Тест CA", list.get(0).getIssuerName());
		assertTrue(list.get(0).isValid());
		// променен след подписа: невалиден, с имената от сертификата
		VerifySignature changed = SignatureUtils.asposeSignedWord(changedDocx(signed)).get(0);
		assertFalse(changed.isValid());
		assertEquals("Иван Петров", changed.getSignerName());
		assertEquals("Тест CA", changed.getIssuerName());
		assertTrue(SignatureUtils.asposeSignedWord(docx(null, null)).isEmpty());
		// Bytes that are not an OOXML package must raise UnexpectedResultException instead of
		// returning an empty list.
		assertThrows(UnexpectedResultException.class, () -> SignatureUtils.asposeSignedWord(pdf(GOOD, SIGNED)));
	}

	@Test
	void certificateRevokedInCrl() {
		// The CRL entry dated before SIGNED marks the certificate revoked; the revocation date and
		// the single CRL URL come from the file.
		VerifySignature vs = SignatureUtils.checkX509Certificate(REVOKED, SIGNED, trusted);
		assertEquals(Boolean.TRUE, vs.getRevoked());
		assertEquals(d("2025-03-01"), vs.getDatReveoked());
		assertEquals(List.of(CRL_URL), vs.getCrlLists());
		assertEquals("Сертификатът е обявен за невалиден преди датата на подписване!", vs.getInfoMessage());
		assertFalse(vs.isValid());

		// A signing date that precedes the revocation entry keeps the signature valid, with a
		// different message.
		vs = SignatureUtils.checkX509Certificate(REVOKED, d("2025-02-15"), trusted);
		assertEquals("Сертификатът е бил валиден към датата на подписване", vs.getInfoMessage());
		assertTrue(vs.isValid(), vs.getError());
	}

	@Test
	void crlNotSignedByIssuer() throws Exception {
		writeCrl(OTHER_KEYS, false); // подменена листа: без REVOKED, подписана с чужд ключ
		try {
			VerifySignature vs = SignatureUtils.checkX509Certificate(REVOKED, SIGNED, trusted);
			assertFalse(vs.isValid());
			assertEquals("Сертификатът не може да бъде проверен в CRL листата!", vs.getInfoMessage());
		} finally {
			// The CRL file is shared by all tests, so the CA-signed list with REVOKED is written
			// back even if an assertion fails.
			writeCrl(CA_KEYS, true);
		}
	}

	@Test
	void certificateWithoutCrlPoint() {
		// CA has no distribution point, so no CRL is consulted and the list stays empty; CA itself
		// is in the trusted set.
		VerifySignature vs = SignatureUtils.checkX509Certificate(CA, SIGNED, trusted);
		assertTrue(vs.isValid(), vs.getError());
		assertEquals(List.of(), vs.getCrlLists());
	}
}
