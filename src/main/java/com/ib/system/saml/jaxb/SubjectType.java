/*
 * JAXB binding for saml:Subject whose children are kept in one ordered list of JAXBElement
 * wrappers instead of separate fields.
 */
package com.ib.system.saml.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SubjectType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SubjectType", propOrder = { "content" })
public class SubjectType {

	// Each @XmlElementRef is resolved through an @XmlElementDecl method of ObjectFactory, so an
	// entry's getName() tells NameID, EncryptedID and SubjectConfirmation apart, and getValue()
	// returns the bound object.
	@XmlElementRefs({
		@XmlElementRef(name = "NameID", namespace = "urn:oasis:names:tc:SAML:2.0:assertion", type = JAXBElement.class, required = false),
		@XmlElementRef(name = "EncryptedID", namespace = "urn:oasis:names:tc:SAML:2.0:assertion", type = JAXBElement.class, required = false),
		@XmlElementRef(name = "SubjectConfirmation", namespace = "urn:oasis:names:tc:SAML:2.0:assertion", type = JAXBElement.class, required = false)
	})
	protected List<JAXBElement<?>> content;

	public List<JAXBElement<?>> getContent() {
		if (content == null) {
			content = new ArrayList<>();
		}
		return this.content;
	}
}
