package com.ib.system.saml.jaxb.egov;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ClaimType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClaimType")
public class ClaimType {

	@XmlAttribute(name = "uri")
	protected String uri;

	@XmlAttribute(name = "required")
	protected Boolean required;

	/**
	 * Gets the value of the uri property.
	 * 
	 */
	public String getUri() {
		return uri;
	}

	/**
	 * Sets the value of the uri property.
	 * 
	 */
	public void setUri(String value) {
		this.uri = value;
	}

	/**
	 * Gets the value of the required property.
	 * 
	 */
	public boolean isRequired() {
		if (required == null)
			return true;
		else
			return required;
	}

	/**
	 * Sets the value of the required property.
	 * 
	 */
	public void setRequired(Boolean value) {
		this.required = value;
	}

}
