/*
 * Tests a SAML login provider against identity-provider responses that the test builds and signs
 * itself. samlProperties makes a new RSA key and a one-day self-signed certificate on every call,
 * stores them in a temporary PKCS12 file, and returns oauth.* settings that point at that file.
 * response assembles a samlp:Response, applies the optional text replacements, signs it enveloped
 * with that keystore's "sp" key, and MIME-Base64 encodes it. The tests pass these strings to
 * acceptSamlLoginResponse. They expect user data from a signed success, an unrecognized result
 * from a signed failure status, and SamlException for unsigned, altered, foreign-key,
 * NotOnOrAfter-bounded or wrong-audience responses.
 */
package com.ib.system.saml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.security.auth.x500.X500Principal;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** Доставчикът на идентичност е външен: ключовото хранилище и отговорът му се правят тук. */
public class SamlProviderTest {

	/**
	 * Serves both as the Issuer in every built response and as oauth.provider.address, so the
	 * issuer a response names always matches the configured provider.
	 */
	public static final String IDP = "https://localhost:8443/eauth/login";

	/** Хранилище PKCS12 със самоподписан сертификат и настройките oauth.*, които го сочат. */
	public static Properties samlProperties() throws Exception {
		// A new key pair is made on each call, so two calls give different signing keys; the
		// foreign-key case in the rejection test depends on this.
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		KeyPair kp = gen.generateKeyPair();
		X500Principal dn = new X500Principal("CN=saml6000 SP, O=localhost");
		Date now = new Date();
		// Subject and issuer are the same name, so the certificate is self-signed; it is valid
		// from now until now + 86,400,000 ms, which is 24 hours.
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(dn, BigInteger.valueOf(6000), now,
				new Date(now.getTime() + 86_400_000L), dn, kp.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// Loading with null stream and password initializes an empty keystore; without this,
		// setKeyEntry throws KeyStoreException.
		ks.load(null, null);
		// Alias "sp" with key password "pass" is what the settings name as alias, alias password
		// and issuer alias, so one certificate acts as both the signing key and the issuer
		// certificate.
		ks.setKeyEntry("sp", kp.getPrivate(), "pass".toCharArray(), new X509Certificate[] { cert });
		Path file = Files.createTempFile("saml6000", ".p12");
		file.toFile().deleteOnExit();
		try (OutputStream out = new FileOutputStream(file.toFile())) {
			ks.store(out, "pass".toCharArray());
		}
		Properties p = new Properties();
		// Flat key/value list of 13 pairs read two at a time below; oauth.spprovided.id.value
		// equals the Audience and Recipient written into the assertion by response.
		String[] kv = { "oauth.provider.address", IDP, "oauth.system.name", "saml6000", "oauth.callback.url", "http://localhost:8080/app/rest/login-saml-response",
				"oauth.spprovided.id", "saml6000-sp", "oauth.spprovided.id.value", "http://localhost:8080/app", "oauth.provider.oid", "2.16.100.1.1.6000",
				"oauth.service.oid", "2.16.100.1.1.6000.1", "oauth.sign.keystore.location", file.toString(), "oauth.sign.keystore.type", "PKCS12",
				"oauth.sign.keystore.password", "pass", "oauth.sign.keystore.alias", "sp", "oauth.sign.keystore.alias.password", "pass",
				"oauth.sign.keystore.issuer.alias", "sp" };
		for (int i = 0; i < kv.length; i += 2) {
			p.setProperty(kv[i], kv[i + 1]);
		}
		return p;
	}

	/** Отговор samlp:Response на доставчика (BASE64), със или без твърдение, подписан с ключа "sp" от хранилището на p; edit - замени в XML преди подписа. */
	public static String response(Properties p, String status, String email, boolean signed, String... edit) throws Exception {
		// Two placeholders, filled in order: the attribute-name suffix and the string value.
		String attr = "<saml:Attribute Name=\"urn:egov:bg:eauth:1.0:attributes:%s\"><saml:AttributeValue xsi:type=\"xs:string\">%s</saml:AttributeValue></saml:Attribute>";
		// An assertion is added only when status is exactly "Success"; any other status gives a
		// Response carrying just the status code. The NameID is the value the test later expects
		// from getEgn.
		String assertion = !"Success".equals(status) ? "" : "<saml:Assertion ID=\"A6000\" Version=\"2.0\" IssueInstant=\"2026-01-01T00:00:00Z\"><saml:Issuer>" + IDP
				+ "</saml:Issuer><saml:Subject><saml:NameID>8001010008</saml:NameID><saml:SubjectConfirmation Method=\"urn:oasis:names:tc:SAML:2.0:cm:bearer\">"
				+ "<saml:SubjectConfirmationData Recipient=\"http://localhost:8080/app\"/></saml:SubjectConfirmation></saml:Subject>"
				+ "<saml:Conditions><saml:AudienceRestriction><saml:Audience>http://localhost:8080/app</saml:Audience></saml:AudienceRestriction></saml:Conditions>"
				+ "<saml:AuthnStatement AuthnInstant=\"2026-01-01T00:00:00Z\"/><saml:AttributeStatement>" + String.format(attr, "eMail", email)
				+ String.format(attr, "personNamesLatin", "Ivan Petrov Ivanov") + "</saml:AttributeStatement></saml:Assertion>";
		// The root ID is the target of the "#R6000" signature reference, and status becomes the
		// last segment of the status-code URN.
		String xml = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\""
				+ " xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " ID=\"R6000\" Version=\"2.0\" IssueInstant=\"2026-01-01T00:00:00Z\"><saml:Issuer>" + IDP + "</saml:Issuer>"
				+ "<samlp:Extensions/><samlp:Status><samlp:StatusCode Value=\"urn:oasis:names:tc:SAML:2.0:status:"
				+ status + "\"/></samlp:Status>" + assertion + "</samlp:Response>";
		// Pairs are applied in order with literal replace of every match, before signing, so an
		// edited response still carries a valid signature and only its content can cause
		// rejection; an odd trailing element would throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < edit.length; i += 2) {
			xml = xml.replace(edit[i], edit[i + 1]);
		}
		if (signed) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// Namespace awareness is needed for setIdAttributeNS and the DOM signature API to see
			// the saml/samlp/ds elements correctly.
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			Element root = doc.getDocumentElement();
			// Marks the unqualified ID attribute as an XML ID; without it the signer cannot
			// dereference "#R6000" and signing fails.
			root.setIdAttributeNS(null, "ID", true);
			KeyStore ks = KeyStore.getInstance("PKCS12");
			// Reads whichever keystore p points to, so a Properties object from a different
			// samlProperties call yields a response signed by a key the provider was not set up
			// with.
			try (InputStream in = new FileInputStream(p.getProperty("oauth.sign.keystore.location"))) {
				ks.load(in, "pass".toCharArray());
			}
			XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
			// Exclusive canonicalization, RSA-SHA256 and a SHA-256 reference to the root; the
			// enveloped transform leaves the Signature element itself out of the digest.
			SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
					fac.newSignatureMethod(SignatureMethod.RSA_SHA256, null), List.of(fac.newReference("#R6000", fac.newDigestMethod(DigestMethod.SHA256, null),
							List.of(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null)));
			KeyInfoFactory kif = fac.getKeyInfoFactory();
			// KeyInfo embeds the "sp" certificate. The signature is inserted before the root's
			// second child: the XML has no whitespace, so that child is samlp:Extensions and
			// ds:Signature lands right after saml:Issuer.
			fac.newXMLSignature(si, kif.newKeyInfo(List.of(kif.newX509Data(List.of(ks.getCertificate("sp"))))))
					.sign(new DOMSignContext((PrivateKey) ks.getKey("sp", "pass".toCharArray()), root, root.getFirstChild().getNextSibling()));
			StringWriter out = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
			xml = out.toString();
		}
		// The MIME encoder breaks the output into 76-character lines joined by CRLF, so the
		// provider must accept line-wrapped Base64.
		return Base64.getMimeEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void acceptSamlLoginResponseReadsAssertion() throws Exception {
		Properties p = samlProperties();
		SamlProvider provider = new SamlProvider(p);
		SamlUserInfo info = provider.acceptSamlLoginResponse(response(p, "Success", "saml6000@localhost", true));
		assertTrue(info.isRecognized());
		assertEquals("saml6000@localhost", info.getEmail());
		assertEquals("8001010008", info.getEgn());
		assertEquals("Ivan Petrov Ivanov", info.getNamesLat());
		assertNotNull(info.getExtensions());

		// A signed non-success response is not an error: it yields an unrecognized result with no
		// e-mail.
		SamlUserInfo failed = provider.acceptSamlLoginResponse(response(p, "AuthnFailed", null, true));
		assertEquals(false, failed.isRecognized());
		assertEquals(null, failed.getEmail());

		// The same success response without a signature must be refused.
		assertThrows(SamlException.class, () -> provider.acceptSamlLoginResponse(response(p, "Success", "saml6000@localhost", false)));
	}

	@Test
	void acceptSamlLoginResponseRejectsForgedOrInvalidAssertion() throws Exception {
		Properties p = samlProperties();
		SamlProvider provider = new SamlProvider(p);
		// Alters the e-mail after signing, so the reference digest no longer matches the signed
		// content.
		String altered = new String(Base64.getMimeDecoder().decode(response(p, "Success", "saml6000@localhost", true)), StandardCharsets.UTF_8).replace("saml6000@", "admin@");
		assertThrows(SamlException.class, () -> provider.acceptSamlLoginResponse(Base64.getMimeEncoder().encodeToString(altered.getBytes(StandardCharsets.UTF_8))));
		// The fresh samlProperties() call signs with a new key and embeds its certificate; an
		// embedded certificate alone must not be enough to pass verification.
		assertThrows(SamlException.class, () -> provider.acceptSamlLoginResponse(response(samlProperties(), "Success", "saml6000@localhost", true)));

		// NotOnOrAfter is inserted before signing, so the signature stays valid and the rejection
		// can only come from the condition check.
		assertThrows(SamlException.class, () -> provider.acceptSamlLoginResponse(response(p, "Success", "saml6000@localhost", true, "<saml:Conditions>",
				"<saml:Conditions NotOnOrAfter=\"2026-01-01T00:05:00Z\">")));
		// The audience no longer equals oauth.spprovided.id.value, while the signature is still
		// valid.
		assertThrows(SamlException.class, () -> provider.acceptSamlLoginResponse(response(p, "Success", "saml6000@localhost", true, "http://localhost:8080/app</saml:Audience>",
				"saml6000-other</saml:Audience>")));
	}

	@Test
	void sendSamlLoginRequestNeedsIssuerCertificate() throws Exception {
		Properties p = samlProperties();
		// An issuer alias that is not in the keystore must cause SamlException, whether it is
		// raised when the provider is constructed or when the request is sent.
		p.setProperty("oauth.sign.keystore.issuer.alias", "none");
		assertThrows(SamlException.class, () -> new SamlProvider(p).sendSamlLoginRequest());
		// Without the issuer-alias setting at all, the same exception is expected.
		p.remove("oauth.sign.keystore.issuer.alias");
		assertThrows(SamlException.class, () -> new SamlProvider(p).sendSamlLoginRequest());
	}
}
