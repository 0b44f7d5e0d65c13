// Заместител (stand-in) на Aspose.Words (не е в Maven Central) - виж README, "Заместители в stubs/".
package com.aspose.words;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.xml.crypto.dsig.XMLSignature;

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

	/**
	 * Прочита пакета и проверява всеки от подписите му. Сертификатът е първият ds:X509Certificate на
	 * подписа, и при неуспешна проверка. Грешка, ако потокът не е OOXML пакет.
	 */
	public Document(InputStream in) throws Exception {
		// Only OOXML packages open here, unlike Aspose.Words, which also loads DOC and RTF.
		OPCPackage pkg = OPCPackage.open(in);
		try {
			SignatureInfo si = new SignatureInfo();
			si.setOpcPackage(pkg);
			si.setSignatureConfig(new SignatureConfig());
			for (SignaturePart part : si.getSignatureParts()) {
				boolean valid = part.validate();
				org.w3c.dom.Document xml = (org.w3c.dom.Document) part.getSignatureDocument().getDomNode();
				String cert = xml.getElementsByTagNameNS(XMLSignature.XMLNS, "X509Certificate").item(0).getFirstChild().getNodeValue();
				digitalSignatures.add(new DigitalSignature((X509Certificate) CertificateFactory.getInstance("X.509")
						.generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(cert))), valid));
			}
		} finally {
			pkg.revert();
		}
	}

	public DigitalSignatureCollection getDigitalSignatures() {
		return digitalSignatures;
	}
}
