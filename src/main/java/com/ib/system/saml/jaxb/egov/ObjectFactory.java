package com.ib.system.saml.jaxb.egov;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Factory methods for the eAuth SAML extension types of this package.
 */
@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	public RequestedServiceType createRequestedServiceType() {
		return new RequestedServiceType();
	}
}
