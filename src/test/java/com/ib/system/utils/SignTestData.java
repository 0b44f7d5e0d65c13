/*
 * Builds, when the class loads, a small certificate hierarchy and signed documents for
 * signature-verification tests. The static block fixes a temporary CRL path, makes two self-signed
 * CAs and four signer certificates, then writes a CRL that lists REVOKED. The four signer
 * certificates share one subject and one key pair and differ only in issuer, serial and end of
 * validity. pdf and docx sign a one-page PDF or a one-paragraph docx with USER_KEYS for the given
 * certificate and signing time. changedPdf and changedDocx alter the content after signing.
 * writeCrl overwrites the one shared CRL file, so a test that replaces it must write the original
 * back.
 */
package com.ib.system.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.poifs.crypt.dsig.SignatureConfig;
import org.apache.poi.poifs.crypt.dsig.SignatureInfo;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Тестови данни за проверката на подписи, създадени при изпълнение: доверен и чужд издател,
 * сертификати на подписал (с e-mail и ЕГН), CRL във файл, подписани docx (POI) и PDF (PDFBox + CMS).
 */
public final class SignTestData {

	/**
	 * Signing time shared by the tests: EXPIRED's validity ends before it, and REVOKED's
	 * revocation entry is dated before it.
	 */
	public static final Date SIGNED = Date.from(Instant.parse("2025-06-01T10:00:00Z"));
	public static final String EGN = "7501010010";
	/**
	 * The verifier is expected to read the signer name from CN, the e-mail from E, and the EGN as
	 * the digits after the PNOBG- prefix of SERIALNUMBER.
	 */
	static final String SUBJECT = "CN=Иван Петров,E=ivan@test.bg,SERIALNUMBER=PNOBG-" + EGN;

	/**
	 * Every signer certificate carries this public key, so the documents are always signed with
	 * this private key, which matches whichever certificate is passed.
	 */
	public static final KeyPair USER_KEYS = keys();
	/**
	 * Static field initializers run in text order before the static block, so all three key pairs
	 * exist when the block uses them.
	 */
	static final KeyPair CA_KEYS = keys();
	static final KeyPair OTHER_KEYS = keys();
	public static final X509Certificate CA;
	static final X509Certificate OTHER_CA;
	/**
	 * A file: URI that cert writes as the CRL distribution point of every non-CA certificate.
	 */
	static final String CRL_URL;
	private static final Path CRL_FILE;
	/** издаден от CA, валиден; изтекъл преди SIGNED; прекратен преди SIGNED; издаден от OTHER_CA */
	public static final X509Certificate GOOD;
	static final X509Certificate EXPIRED, REVOKED, UNTRUSTED;

	static {
		try {
			Path crl = Files.createTempDirectory("sign-test").resolve("ca.crl");
			crl.toFile().deleteOnExit();
			// Has to be set before any cert call, because cert reads CRL_URL for each issued
			// certificate.
			CRL_URL = crl.toUri().toString();
			CRL_FILE = crl;
			// A null issuer with the certificate's own key pair makes each CA self-signed; serials
			// 1 and 2.
			CA = cert("CN=Тест CA,O=IB", CA_KEYS, null, CA_KEYS, 1, "2020-01-01", "2035-01-01");
			OTHER_CA = cert("CN=Чужд CA", OTHER_KEYS, null, OTHER_KEYS, 2, "2020-01-01", "2035-01-01");
			// Differ only in serial and end date; serial 7003 is the one writeCrl lists as
			// revoked.
			GOOD = cert(SUBJECT, USER_KEYS, CA, CA_KEYS, 7001, "2024-01-01", "2030-01-01");
			EXPIRED = cert(SUBJECT, USER_KEYS, CA, CA_KEYS, 7002, "2024-01-01", "2025-01-01");
			REVOKED = cert(SUBJECT, USER_KEYS, CA, CA_KEYS, 7003, "2024-01-01", "2030-01-01");
			// Issued and signed by OTHER_CA; it still points at the same CRL file.
			UNTRUSTED = cert(SUBJECT, USER_KEYS, OTHER_CA, OTHER_KEYS, 7004, "2024-01-01", "2030-01-01");

			// Runs last because it needs CA, REVOKED and CRL_FILE to be assigned.
			writeCrl(CA_KEYS, true);
		} catch (Exception e) {
			// Any failure makes class loading fail; later uses of the class then get
			// NoClassDefFoundError.
			throw new ExceptionInInitializerError(e);
		}
	}

	private SignTestData() {
	}

	/**
	 * A new 2048-bit RSA pair per call; checked exceptions become unchecked so the method can be
	 * used in field initializers.
	 */
	static KeyPair keys() {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(2048);
			return g.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** CRL листата на CA във файла CRL_URL, подписана с ключа signer; с REVOKED (прекратен 2025-03-01), ако revoked. */
	static void writeCrl(KeyPair signer, boolean revoked) throws Exception {
		// The CRL issuer name is copied from CA's subject so it matches the issuer of the
		// certificates it covers.
		X509v2CRLBuilder b = new X509v2CRLBuilder(new JcaX509CertificateHolder(CA).getSubject(), d("2025-02-01"));
		if (revoked) {
			b.addCRLEntry(REVOKED.getSerialNumber(), d("2025-03-01"), CRLReason.keyCompromise);
		}
		// Overwrites the file with the CRL signed by signer; passing OTHER_KEYS gives a list that
		// names CA as issuer but does not verify with CA's public key.
		Files.write(CRL_FILE, b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.getPrivate())).getEncoded());
	}

	static Date d(String day) {
		// Expects yyyy-MM-dd and returns midnight UTC of that day; any other format makes
		// Instant.parse throw.
		return Date.from(Instant.parse(day + "T00:00:00Z"));
	}

	/** Сертификат; issuer == null - самоподписан CA, иначе с CRL точка към файла CRL_URL. */
	static X509Certificate cert(String dn, KeyPair keys, X509Certificate issuer, KeyPair issuerKeys, long serial, String from, String to) throws Exception {
		// A self-signed certificate gets dn as both issuer and subject; otherwise the issuer name
		// comes from the issuer certificate. In both cases issuerKeys signs it.
		X509v3CertificateBuilder b = issuer == null
				? new JcaX509v3CertificateBuilder(new X500Name(dn), BigInteger.valueOf(serial), d(from), d(to), new X500Name(dn), keys.getPublic())
				: new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(serial), d(from), d(to), new X500Name(dn), keys.getPublic());
		if (issuer == null) {
			// CA-only critical extensions: basic constraints with CA true, and key usage allowing
			// certificate and CRL signing.
			b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
			b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
		} else {
			// Only issued certificates get a non-critical distribution point, so the CAs carry
			// none; certificateWithoutCrlPoint relies on this.
			b.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(
					new DistributionPointName(new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, CRL_URL))), null, null) }));
		}
		return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKeys.getPrivate())));
	}

	/** Едностраничен PDF, подписан (ако cert != null) с дата на подпис date. */
	public static byte[] pdf(X509Certificate cert, Date date) throws Exception {
		// First writes an unsigned document; a signed copy is made from these bytes below.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			doc.save(out);
		}
		if (cert == null) {
			return out.toByteArray();
		}
		try (PDDocument doc = PDDocument.load(out.toByteArray())) {
			PDSignature sig = new PDSignature();
			// Detached PKCS#7: the CMS signs the byte ranges PDFBox passes in and does not embed
			// them.
			sig.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
			sig.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// This date is written to the signature dictionary, which is where the test expects
			// getDatSign to come from.
			sig.setSignDate(cal);
			// PDFBox calls this with the signed byte ranges; the CMS is detached (encapsulate
			// false), signed with USER_KEYS, and carries cert so a verifier can read the signer.
			doc.addSignature(sig, content -> {
				try {
					CMSSignedDataGenerator g = new CMSSignedDataGenerator();
					g.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
							.build(new JcaContentSignerBuilder("SHA256withRSA").build(USER_KEYS.getPrivate()), cert));
					g.addCertificate(new JcaX509CertificateHolder(cert));
					return g.generate(new CMSProcessableByteArray(content.readAllBytes()), false).getEncoded();
				} catch (Exception e) {
					// The signing callback may only throw IOException, so other failures are
					// wrapped.
					throw new IOException(e);
				}
			});
			// The buffer is emptied before the signed document is saved into it, so the result
			// holds only that output.
			out.reset();
			doc.saveIncremental(out);
		}
		return out.toByteArray();
	}

	/** Копие на подписан PDF с друга ширина на страницата (в подписаните байтове). */
	public static byte[] changedPdf(byte[] pdf) {
		// ISO-8859-1 maps every byte to one char and back, so binary data survives the round trip;
		// both strings are 5 characters, so byte ranges and offsets stay unchanged and only the
		// signed content differs.
		return new String(pdf, StandardCharsets.ISO_8859_1).replace("612.0", "595.0").getBytes(StandardCharsets.ISO_8859_1);
	}

	/** Документ docx, подписан (ако cert != null) с POI към дата date. */
	public static byte[] docx(X509Certificate cert, Date date) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (XWPFDocument doc = new XWPFDocument()) {
			doc.createParagraph().createRun().setText("Тест");
			doc.write(out);
		}
		if (cert == null) {
			return out.toByteArray();
		}
		// The chain holds only cert, with no CA; the execution time sets the signing time recorded
		// in the signature.
		SignatureConfig sc = new SignatureConfig();
		sc.setKey(USER_KEYS.getPrivate());
		sc.setSigningCertificateChain(List.of(cert));
		sc.setExecutionTime(date);
		SignatureInfo si = new SignatureInfo();
		si.setSignatureConfig(sc);
		OPCPackage pkg = OPCPackage.open(new ByteArrayInputStream(out.toByteArray()));
		si.setOpcPackage(pkg);
		// Writes the signature parts into the opened package, which is then saved to the emptied
		// buffer.
		si.confirmSignature();
		out.reset();
		pkg.save(out);
		// The package was opened from a stream, so revert just closes it without writing anything
		// back.
		pkg.revert();
		return out.toByteArray();
	}

	/** Копие на docx с променен текст в word/document.xml (след подписа); пакетът остава четим. */
	public static byte[] changedDocx(byte[] docx) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Every entry is copied under its name in fresh headers; only word/document.xml is
		// rewritten (UTF-8, each match replaced). Signature parts are copied unchanged, so the
		// signature remains present but no longer matches the document part.
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(docx)); ZipOutputStream zip = new ZipOutputStream(out)) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				byte[] b = in.readAllBytes();
				zip.putNextEntry(new ZipEntry(e.getName()));
				zip.write(e.getName().equals("word/document.xml")
						? new String(b, StandardCharsets.UTF_8).replace("Тест", "Друго").getBytes(StandardCharsets.UTF_8) : b);
			}
		}
		return out.toByteArray();
	}
}
