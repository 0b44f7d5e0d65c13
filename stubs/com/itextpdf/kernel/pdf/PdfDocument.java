// Заместител (stand-in) на iText 7 (AGPL) - виж README, "Заместители в stubs/".
package com.itextpdf.kernel.pdf;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Заместител на com.itextpdf.kernel.pdf.PdfDocument (iText 7 е AGPL): PDF файл, прочетен от {@link PdfReader}.
 */
public class PdfDocument {

	private final PdfReader reader;

	public PdfDocument(PdfReader reader) {
		this.reader = reader;
	}

	public PdfReader getReader() {
		return reader;
	}

	public void close() {
		try {
			reader.getPDDocument().close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
