/*
 * Signs a SAML AuthnRequest DOM in place with an enveloped XML signature, using a SHA-256 digest,
 * RSA-SHA256 and inclusive canonicalization, and the key and certificates come from a keystore
 * described by the properties given at construction. The constructor only checks that the six
 * keystore keys are present. Each signing call reopens the keystore, builds SignedInfo and
 * KeyInfo, and finds the samlp:Extensions child of the first samlp:AuthnRequest element. It then
 * places the Signature just before that node and returns the same document object.
 */
package com.ib.system.saml.xml;

import com.ib.system.saml.SamlException;

import java.io.FileInputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SamlXMLSigner {
	
	/**
	 * Holds the keystore location, type and password, the signing alias and its password, and the
	 * issuer alias; it is assigned only after every constructor check passes.
	 */
	private Properties signatureProperties;
	
	public SamlXMLSigner(Properties signatureProperties) throws SamlException {
		if (signatureProperties == null) {
			throw new SamlException("Signature properties aren't initialized.");
		}
		if (signatureProperties.isEmpty()) {
			throw new SamlException("Signature properties are empty.");
		}
		// Only the presence of each key is checked here; empty or blank values are not rejected at
		// this point.
		if (!signatureProperties.containsKey("oauth.sign.keystore.alias") ||
		    !signatureProperties.containsKey("oauth.sign.keystore.issuer.alias") ||
		    !signatureProperties.containsKey("oauth.sign.keystore.alias.password") ||
		    !signatureProperties.containsKey("oauth.sign.keystore.location") ||
		    !signatureProperties.containsKey("oauth.sign.keystore.password") ||
		    !signatureProperties.containsKey("oauth.sign.keystore.type")) {
			throw new SamlException("Signature properties are missing some required properties values.");
			
		}
		this.signatureProperties = signatureProperties;
	}
	
	/**
	 * Applies the signature to the SAML AuthnRequest XML. 
	 *
	 * @param document XML Document to sign
	 * @return signed XML document
	 * @throws SamlException
	 */
	public Document signSamlRequestXmlDocument(Document document) throws SamlException {
			
		if (document == null) {
			throw new SamlException("Parameter can not be null");
		}
				
		try {
			//Create Signature and Sign
			XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
			
			// Create a Reference to the enveloped document (in this case,
			// you are signing the whole document, so a URI of "" signifies
			// that, and also specify the SHA-256 digest algorithm and
			// the ENVELOPED Transform.
			Transform envelopedTransform = fac.newTransform(Transform.ENVELOPED,	(TransformParameterSpec) null);
			
			// Inclusive canonicalization without comments runs after the enveloped transform, so
			// the digest covers the canonical form of the document without its Signature element.
			Transform otherTransformAlgorithm = fac.newTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315", (TransformParameterSpec) null);			
			
			List<Transform> transformationList = new ArrayList<Transform>();
			transformationList.add(envelopedTransform);
			transformationList.add(otherTransformAlgorithm);			
			
			// An empty URI references the whole document that will contain the signature.
			Reference ref = fac.newReference("",
											 fac.newDigestMethod(DigestMethod.SHA256, null),
											 transformationList,
											 null, null);
						
			// Create the SignedInfo.
			SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod("http://www.w3.org/TR/2001/REC-xml-c14n-20010315", (C14NMethodParameterSpec) null),	
											  fac.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null),
											  Collections.singletonList(ref));
			
					
			KeyStore ks; 
			// The keystore is read from disk on every call, and any failure to open, create or
			// load it is reported as a SamlException carrying the underlying message.
			try (FileInputStream inputStream = new FileInputStream(
				signatureProperties.getProperty("oauth.sign.keystore.location")
			)) {				
				ks = KeyStore.getInstance(signatureProperties.getProperty("oauth.sign.keystore.type"));
				ks.load(inputStream, signatureProperties.getProperty("oauth.sign.keystore.password").toCharArray());
			}catch (Exception e){
				throw new SamlException("Missing keystore file: " + e.getMessage());
			}
					
			// The alias and its password are trimmed, so surrounding whitespace in these two
			// properties is ignored; the issuer alias is used untrimmed.
			String signKeyStoreAlias = signatureProperties.getProperty(
				"oauth.sign.keystore.alias",
				""
			).trim();
			String signkeyStoreAliasPassword = signatureProperties.getProperty(
				"oauth.sign.keystore.alias.password",
				""
			).trim();
			
			// The entry must be a private key entry; its certificate supplies the subject and
			// issuer names placed in KeyInfo.
			KeyStore.PrivateKeyEntry keyEntry = ((KeyStore.PrivateKeyEntry) ks.getEntry(
				signKeyStoreAlias, 
				new KeyStore.PasswordProtection(signkeyStoreAliasPassword.toCharArray())
			));
			X509Certificate cert = (X509Certificate) keyEntry.getCertificate();
	
			//Create the KeyInfo containing the X509Data.
			KeyInfoFactory kif = fac.getKeyInfoFactory();
			// X509Data carries three items in this order: the subject DN string, an issuer name
			// with serial number, and the signing certificate itself.
			List<Object> x509Content = new ArrayList<Object>();
			x509Content.add(cert.getSubjectX500Principal().getName());
			X509Certificate issuerCert = (X509Certificate) ks.getCertificate(
				signatureProperties.getProperty("oauth.sign.keystore.issuer.alias")
			);
			if (issuerCert == null) {
				throw new SamlException("Missing issuer certificate into the keystore");
			}
			// The issuer name comes from the signing certificate, while the serial number is taken
			// from the certificate stored under the issuer alias.
			x509Content.add(kif.newX509IssuerSerial(cert.getIssuerX500Principal().getName(),
													issuerCert.getSerialNumber()));
			x509Content.add(cert);		
						
			X509Data xd = kif.newX509Data(x509Content);
			KeyInfo ki = kif.newKeyInfo(Collections.singletonList(xd));
			
			// Only the first element whose tag name is exactly samlp:AuthnRequest is used, so the
			// same element under a different prefix is not found.
			Node samlpAuthnRequestNode = document.getElementsByTagName("samlp:AuthnRequest").item(0);
			if (samlpAuthnRequestNode == null){
				throw new SamlException("Missing 'AuthnRequest' element into the XML Document");
			}
			
			Node extensionsNode = null;
			// Only direct children are scanned, and the loop stops at the first node whose name
			// contains samlp:Extensions; text nodes such as #text never match.
			int length = samlpAuthnRequestNode.getChildNodes().getLength();
			for (int i = 0; i < length; i++) { 
				Node current = samlpAuthnRequestNode.getChildNodes().item(i);								
				if (current.getNodeName().contains("samlp:Extensions")){					
					extensionsNode = current;
					break;
				}
			}
			
			if (extensionsNode == null){
				throw new SamlException("Missing 'Extensions' element into the XML Document");
			}
							
			// The signature becomes a child of the document element inserted before the Extensions
			// node, so this placement expects AuthnRequest to be the root element.
			DOMSignContext dsc = new DOMSignContext
                 (keyEntry.getPrivateKey(), document.getDocumentElement(), extensionsNode);			

			// Signature elements and their children are written with the ds prefix.
			dsc.setDefaultNamespacePrefix("ds");
			XMLSignature signature = fac.newXMLSignature(si, ki);
			signature.sign(dsc);
							
			return document;
	
		}catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException 
				| UnrecoverableEntryException | KeyStoreException | MarshalException
				| XMLSignatureException e) {
			// Cryptographic and marshalling failures are wrapped in SamlException with the
			// original exception kept as the cause.
			throw new SamlException(e.getMessage(), e);
		}
	}
}
