/*
 * JAXB binding for samlp:Extensions, which can hold arbitrary child elements.
 */
package com.ib.system.saml.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ExtensionsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExtensionsType", namespace = "urn:oasis:names:tc:SAML:2.0:protocol", propOrder = { "any" })
public class ExtensionsType {

	// With lax = true, children whose element name is known to the JAXB context become bound
	// objects, and the rest are kept as DOM elements.
	@XmlAnyElement(lax = true)
	protected List<Object> any;

	public List<Object> getAny() {
		if (any == null) {
			any = new ArrayList<>();
		}
		return this.any;
	}
}
