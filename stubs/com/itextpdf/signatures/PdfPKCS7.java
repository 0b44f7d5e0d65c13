// Заместител (stand-in) на iText 7 (AGPL) - виж README, "Заместители в stubs/".
package com.itextpdf.signatures;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Collection;

import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;

/**
 * Заместител на com.itextpdf.signatures.PdfPKCS7 (iText 7 е AGPL): подписът (CMS) на едно поле
 * на PDF файл, разчетен с BouncyCastle (bcpkix).
 */
public class PdfPKCS7 {

	private final X509Certificate signingCertificate;
	private final Calendar signDate;
	private final SignerInformation signer;

	PdfPKCS7(PDSignature sig, byte[] pdf, String provider) {
		try {
			CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(sig.getSignedContent(pdf)), sig.getContents(pdf));
			this.signer = cms.getSignerInfos().getSigners().iterator().next();
			@SuppressWarnings("unchecked")
			Collection<X509CertificateHolder> certs = cms.getCertificates().getMatches(signer.getSID());
			JcaX509CertificateConverter conv = new JcaX509CertificateConverter();
			if (provider != null) {
				conv.setProvider(provider);
			}
			// A signature without the signer's certificate leaves null here, unlike iText, which
			// throws a PdfException.
			this.signingCertificate = certs.isEmpty() ? null : conv.getCertificate(certs.iterator().next());

			// датата на подписване от речника на подписа (/M), иначе подписаният атрибут signingTime
			Calendar date = sig.getSignDate();
			if (date == null && signer.getSignedAttributes() != null) {
				Attribute att = signer.getSignedAttributes().get(CMSAttributes.signingTime);
				if (att != null) {
					date = Calendar.getInstance();
					date.setTime(Time.getInstance(att.getAttrValues().getObjectAt(0)).getDate());
				}
			}
			this.signDate = date;
		} catch (java.io.IOException | CMSException | CertificateException e) {
			// iText throws PdfException when the signed data cannot be decoded; this stub throws
			// IllegalStateException.
			throw new IllegalStateException("Подписът в PDF файла не може да бъде прочетен!", e);
		}
	}

	/** Сертификатът на подписалия; null, ако подписът не го съдържа. */
	public X509Certificate getSigningCertificate() {
		return signingCertificate;
	}

	/** Датата на подписване; null, ако подписът не я съдържа. */
	public Calendar getSignDate() {
		return signDate;
	}

	/**
	 * Дали подписът отговаря на подписаните байтове на файла (/ByteRange) и на ключа на сертификата на подписалия.
	 * Валидността на сертификата не се проверява тук.
	 */
	public boolean verifySignatureIntegrityAndAuthenticity() throws GeneralSecurityException {
		try {
			return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(signingCertificate.getPublicKey()));
		} catch (CMSSignerDigestMismatchException e) {
			return false;
		} catch (CMSException | OperatorCreationException e) {
			throw new GeneralSecurityException(e);
		}
	}
}
