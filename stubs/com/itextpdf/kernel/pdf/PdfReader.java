// Заместител (stand-in) на iText 7 (AGPL) - виж README, "Заместители в stubs/".
package com.itextpdf.kernel.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Заместител на com.itextpdf.kernel.pdf.PdfReader (iText 7 е AGPL): чете PDF файла чрез Apache PDFBox.
 */
public class PdfReader {

	private final byte[] bytes;
	private final PDDocument document;

	/** Прочита потока и разбира PDF файла; IOException, ако не е PDF. */
	public PdfReader(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		this.bytes = out.toByteArray();
		this.document = PDDocument.load(bytes);
	}

	/** Байтовете на файла (подписаното съдържание се взима от тях). */
	public byte[] getBytes() {
		return bytes;
	}

	/** Документът, прочетен от PDFBox. */
	public PDDocument getPDDocument() {
		return document;
	}
}
