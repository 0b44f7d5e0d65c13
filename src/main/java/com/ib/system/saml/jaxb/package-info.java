/**
 * Makes the SAML assertion namespace the default for elements bound in this package, requires
 * qualified element names, and fixes the samlp, saml and egovbga prefixes used when XML is
 * written.
 */
@XmlSchema(namespace = "urn:oasis:names:tc:SAML:2.0:assertion", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = {
		@XmlNs(prefix = "samlp", namespaceURI = "urn:oasis:names:tc:SAML:2.0:protocol"),
		@XmlNs(prefix = "saml", namespaceURI = "urn:oasis:names:tc:SAML:2.0:assertion"),
		@XmlNs(prefix = "egovbga", namespaceURI = "urn:bg:egov:eauth:1.0:saml:ext") })
package com.ib.system.saml.jaxb;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
