/*
 * JAXB binding for samlp:StatusCode; its required Value attribute holds the status URI that tells
 * whether the provider succeeded.
 */
package com.ib.system.saml.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StatusCodeType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StatusCodeType", namespace = "urn:oasis:names:tc:SAML:2.0:protocol")
public class StatusCodeType {

	@XmlAttribute(name = "Value", required = true)
	protected String value;

	public String getValue() {
		return value;
	}
}
