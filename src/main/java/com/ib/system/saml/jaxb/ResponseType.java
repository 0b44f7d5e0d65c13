/*
 * JAXB binding for a SAML protocol Response: an optional signature and Extensions, a required
 * Status, then the assertions, plain or encrypted. A caller reads the outcome from getStatus and
 * then walks the assertion list.
 */
package com.ib.system.saml.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ResponseType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResponseType", namespace = "urn:oasis:names:tc:SAML:2.0:protocol", propOrder = { "signature", "extensions", "status", "assertionOrEncryptedAssertion" })
public class ResponseType {

	@XmlElement(name = "Signature", namespace = "http://www.w3.org/2000/09/xmldsig#")
	protected Object signature;

	@XmlElement(name = "Extensions", namespace = "urn:oasis:names:tc:SAML:2.0:protocol")
	protected ExtensionsType extensions;

	@XmlElement(name = "Status", namespace = "urn:oasis:names:tc:SAML:2.0:protocol", required = true)
	protected StatusType status;

	// Both kinds share one list in document order; an entry is either an AssertionType or an
	// EncryptedElementType, so a reader must check its class before casting.
	@XmlElements({
		@XmlElement(name = "Assertion", namespace = "urn:oasis:names:tc:SAML:2.0:assertion", type = AssertionType.class),
		@XmlElement(name = "EncryptedAssertion", namespace = "urn:oasis:names:tc:SAML:2.0:assertion", type = EncryptedElementType.class)
	})
	protected List<Object> assertionOrEncryptedAssertion;

	/** Елементът ds:Signature (DOM). */
	public Object getSignature() {
		return signature;
	}

	public ExtensionsType getExtensions() {
		return extensions;
	}

	public StatusType getStatus() {
		return status;
	}

	public List<Object> getAssertionOrEncryptedAssertion() {
		// Creates the list on first call, so it does not return null and callers work on the live
		// list.
		if (assertionOrEncryptedAssertion == null) {
			assertionOrEncryptedAssertion = new ArrayList<>();
		}
		return this.assertionOrEncryptedAssertion;
	}
}
