/*
 * JAXB binding for a SAML NameID: the element's text content plus an optional SPProvidedID
 * attribute, which can be set here but not read back.
 */
package com.ib.system.saml.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>Java class for NameIDType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NameIDType", propOrder = { "value" })
public class NameIDType {

	// @XmlValue maps the element's text body, for example the issuer identifier in AssertionType.
	@XmlValue
	protected String value;

	@XmlAttribute(name = "SPProvidedID")
	protected String spProvidedID;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setSPProvidedID(String value) {
		this.spProvidedID = value;
	}
}
