/*
 * JAXB binding for a SAML 2.0 protocol authentication request that is filled through its setters
 * and then marshalled. It has no getters. Issuer and Extensions are child elements written in that
 * order, with Issuer taken from the assertion namespace. Every other field is an attribute of the
 * request element.
 */
package com.ib.system.saml.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for AuthnRequestType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuthnRequestType", namespace = "urn:oasis:names:tc:SAML:2.0:protocol", propOrder = { "issuer", "extensions" })
public class AuthnRequestType {

	@XmlElement(name = "Issuer", namespace = "urn:oasis:names:tc:SAML:2.0:assertion")
	protected NameIDType issuer;

	@XmlElement(name = "Extensions", namespace = "urn:oasis:names:tc:SAML:2.0:protocol")
	protected ExtensionsType extensions;

	// ID, Version and IssueInstant are marked required, but their setters accept null. Each must
	// be set before marshalling for the output to carry it.
	@XmlAttribute(name = "ID", required = true)
	protected String id;

	@XmlAttribute(name = "Version", required = true)
	protected String version;

	// Marshalled in xs:dateTime form from the calendar's own fields.
	@XmlAttribute(name = "IssueInstant", required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar issueInstant;

	@XmlAttribute(name = "Destination")
	protected String destination;

	// A Boolean wrapper lets null omit the attribute, where a primitive would always write true or
	// false.
	@XmlAttribute(name = "ForceAuthn")
	protected Boolean forceAuthn;

	@XmlAttribute(name = "IsPassive")
	protected Boolean isPassive;

	@XmlAttribute(name = "ProtocolBinding")
	protected String protocolBinding;

	@XmlAttribute(name = "AssertionConsumerServiceURL")
	protected String assertionConsumerServiceURL;

	@XmlAttribute(name = "ProviderName")
	protected String providerName;

	// The issuer goes out as an Issuer element in the assertion namespace, even though the request
	// itself is in the protocol namespace.
	public void setIssuer(NameIDType value) {
		this.issuer = value;
	}

	public void setExtensions(ExtensionsType value) {
		this.extensions = value;
	}

	public void setID(String value) {
		this.id = value;
	}

	public void setVersion(String value) {
		this.version = value;
	}

	public void setIssueInstant(XMLGregorianCalendar value) {
		this.issueInstant = value;
	}

	public void setDestination(String value) {
		this.destination = value;
	}

	public void setForceAuthn(Boolean value) {
		this.forceAuthn = value;
	}

	public void setIsPassive(Boolean value) {
		this.isPassive = value;
	}

	public void setProtocolBinding(String value) {
		this.protocolBinding = value;
	}

	// Plain string attribute, written as set.
	public void setAssertionConsumerServiceURL(String value) {
		this.assertionConsumerServiceURL = value;
	}

	public void setProviderName(String value) {
		this.providerName = value;
	}
}
