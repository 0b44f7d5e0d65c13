// Заместител (stand-in) на iText 7 (AGPL) - виж README, "Заместители в stubs/".
package com.itextpdf.signatures;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfReader;

/**
 * Заместител на com.itextpdf.signatures.SignatureUtil (iText 7 е AGPL): подписите на PDF файл
 * чрез Apache PDFBox (полетата за подпис) и BouncyCastle CMS (съдържанието им, вж. {@link PdfPKCS7}).
 */
public class SignatureUtil {

	private final PdfReader reader;

	public SignatureUtil(PdfDocument document) {
		this.reader = document.getReader();
	}

	/** Пълните имена на полетата за подпис, които съдържат подпис. */
	public List<String> getSignatureNames() {
		List<String> names = new ArrayList<>();
		for (PDSignatureField field : signatureFields()) {
			if (field.getSignature() != null) {
				names.add(field.getFullyQualifiedName());
			}
		}
		return names;
	}

	/**
	 * Подписът (CMS/PKCS#7) в полето с това име.
	 *
	 * @param name     пълното име на полето
	 * @param provider доставчик на JCA за сертификатите (напр. "BC")
	 * @return подписът или null, ако няма подписано поле с това име
	 */
	public PdfPKCS7 readSignatureData(String name, String provider) {
		for (PDSignatureField field : signatureFields()) {
			PDSignature sig = field.getSignature();
			if (sig != null && field.getFullyQualifiedName().equals(name)) {
				return new PdfPKCS7(sig, reader.getBytes(), provider);
			}
		}
		return null;
	}

	private List<PDSignatureField> signatureFields() {
		try {
			return reader.getPDDocument().getSignatureFields();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
