/*
 * JAXB binding for samlp:Status that binds only its required StatusCode child; no other child of
 * Status has a field here.
 */
package com.ib.system.saml.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StatusType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StatusType", namespace = "urn:oasis:names:tc:SAML:2.0:protocol", propOrder = { "statusCode" })
public class StatusType {

	@XmlElement(name = "StatusCode", namespace = "urn:oasis:names:tc:SAML:2.0:protocol", required = true)
	protected StatusCodeType statusCode;

	public StatusCodeType getStatusCode() {
		return statusCode;
	}
}
