/*
 * JAXB binding for a SAML attribute statement that keeps its child elements in one mixed list. The
 * getter creates the list on first access, and entries are added to that live list.
 */
package com.ib.system.saml.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AttributeStatementType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttributeStatementType", propOrder = { "attributeOrEncryptedAttribute" })
public class AttributeStatementType extends StatementAbstractType {

	// The element name picks the stored type: Attribute becomes AttributeType and
	// EncryptedAttribute becomes EncryptedElementType, so readers must check entries with
	// instanceof.
	@XmlElements({
		@XmlElement(name = "Attribute", type = AttributeType.class),
		@XmlElement(name = "EncryptedAttribute", type = EncryptedElementType.class)
	})
	protected List<Object> attributeOrEncryptedAttribute;

	public List<Object> getAttributeOrEncryptedAttribute() {
		if (attributeOrEncryptedAttribute == null) {
			attributeOrEncryptedAttribute = new ArrayList<>();
		}
		return this.attributeOrEncryptedAttribute;
	}
}
