// Заместител (stand-in) на Aspose.Words (не е в Maven Central) - виж README, "Заместители в stubs/".
package com.aspose.words;

import java.io.InputStream;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.poifs.crypt.dsig.SignatureConfig;
import org.apache.poi.poifs.crypt.dsig.SignatureInfo;
import org.apache.poi.poifs.crypt.dsig.SignaturePart;

/**
 * Заместител на com.aspose.words.Document (Aspose.Words не е в Maven Central): само четене на
 * цифровите подписи на OOXML документ (docx/xlsx) чрез подписите на Apache POI (poi-ooxml).
 */
public class Document {

	private final DigitalSignatureCollection digitalSignatures = new DigitalSignatureCollection();

	/** Прочита пакета и проверява всеки от подписите му. Грешка, ако потокът не е OOXML пакет. */
	public Document(InputStream in) throws Exception {
		OPCPackage pkg = OPCPackage.open(in);
		try {
			SignatureInfo si = new SignatureInfo();
			si.setOpcPackage(pkg);
			si.setSignatureConfig(new SignatureConfig());
			for (SignaturePart part : si.getSignatureParts()) {
				boolean valid = part.validate();
				digitalSignatures.add(new DigitalSignature(part.getSigner(), valid));
			}
		} finally {
			pkg.revert();
		}
	}

	public DigitalSignatureCollection getDigitalSignatures() {
		return digitalSignatures;
	}
}
