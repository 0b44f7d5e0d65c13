/*
 * JAXB binding for a SAML Attribute: a required Name attribute and zero or more AttributeValue
 * elements.
 */
package com.ib.system.saml.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AttributeType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttributeType", propOrder = { "attributeValue" })
public class AttributeType {

	// Values are typed as Object because their schema type varies; nillable means an element
	// marked xsi:nil is kept as a null entry in the list.
	@XmlElement(name = "AttributeValue", nillable = true)
	protected List<Object> attributeValue;

	@XmlAttribute(name = "Name", required = true)
	protected String name;

	public List<Object> getAttributeValue() {
		if (attributeValue == null) {
			attributeValue = new ArrayList<>();
		}
		return this.attributeValue;
	}

	public String getName() {
		return name;
	}
}
