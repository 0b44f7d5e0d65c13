/*
 * Registry that tells JAXB which global SAML elements exist and which type each carries. Each
 * create method wraps a value in a JAXBElement with the matching qualified name. The shown binding
 * types have no @XmlRootElement, so marshalling them as top-level elements needs this wrapper.
 * SubjectType's @XmlElementRef entries are also resolved through these declarations.
 */
package com.ib.system.saml.jaxb;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Factory methods for the SAML 2.0 protocol and assertion elements of this package.
 */
@XmlRegistry
public class ObjectFactory {

	private static final String PROTOCOL = "urn:oasis:names:tc:SAML:2.0:protocol";
	private static final String ASSERTION = "urn:oasis:names:tc:SAML:2.0:assertion";

	private static final QName _AuthnRequest_QNAME = new QName(PROTOCOL, "AuthnRequest");
	private static final QName _Response_QNAME = new QName(PROTOCOL, "Response");
	private static final QName _Assertion_QNAME = new QName(ASSERTION, "Assertion");
	private static final QName _NameID_QNAME = new QName(ASSERTION, "NameID");
	private static final QName _EncryptedID_QNAME = new QName(ASSERTION, "EncryptedID");
	private static final QName _SubjectConfirmation_QNAME = new QName(ASSERTION, "SubjectConfirmation");

	public ObjectFactory() {
	}

	@XmlElementDecl(namespace = PROTOCOL, name = "AuthnRequest")
	public JAXBElement<AuthnRequestType> createAuthnRequest(AuthnRequestType value) {
		// A null scope declares the element as global rather than local to one enclosing type.
		return new JAXBElement<>(_AuthnRequest_QNAME, AuthnRequestType.class, null, value);
	}

	@XmlElementDecl(namespace = PROTOCOL, name = "Response")
	public JAXBElement<ResponseType> createResponse(ResponseType value) {
		return new JAXBElement<>(_Response_QNAME, ResponseType.class, null, value);
	}

	@XmlElementDecl(namespace = ASSERTION, name = "Assertion")
	public JAXBElement<AssertionType> createAssertion(AssertionType value) {
		return new JAXBElement<>(_Assertion_QNAME, AssertionType.class, null, value);
	}

	@XmlElementDecl(namespace = ASSERTION, name = "NameID")
	public JAXBElement<NameIDType> createNameID(NameIDType value) {
		return new JAXBElement<>(_NameID_QNAME, NameIDType.class, null, value);
	}

	@XmlElementDecl(namespace = ASSERTION, name = "EncryptedID")
	public JAXBElement<EncryptedElementType> createEncryptedID(EncryptedElementType value) {
		return new JAXBElement<>(_EncryptedID_QNAME, EncryptedElementType.class, null, value);
	}

	@XmlElementDecl(namespace = ASSERTION, name = "SubjectConfirmation")
	public JAXBElement<SubjectConfirmationType> createSubjectConfirmation(SubjectConfirmationType value) {
		return new JAXBElement<>(_SubjectConfirmation_QNAME, SubjectConfirmationType.class, null, value);
	}
}
