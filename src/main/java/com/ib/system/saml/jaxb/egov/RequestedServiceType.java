package com.ib.system.saml.jaxb.egov;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for RequestedServiceType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestedServiceType", propOrder = { "service", "provider" })
@XmlRootElement(name = "RequestedService", namespace = "urn:bg:egov:eauth:1.0:saml:ext")
public class RequestedServiceType {

	@XmlElement(name = "Service", required = true)
	protected String service;

	@XmlElement(name = "Provider", required = true)
	protected String provider;

	/**
	 * Gets the value of the service property.
	 * 
	 */
	public String getService() {
		return service;
	}

	/**
	 * Sets the value of the service property.
	 * 
	 */
	public void setService(String value) {
		this.service = value;
	}

	/**
	 * Gets the value of the provider property.
	 * 
	 */
	public String getProvider() {
		return provider;
	}

	/**
	 * Sets the value of the provider property.
	 * 
	 */
	public void setProvider(String value) {
		this.provider = value;
	}

}
