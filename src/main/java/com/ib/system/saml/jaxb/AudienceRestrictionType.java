/*
 * JAXB binding for an audience restriction condition, with its audience values held as strings.
 */
package com.ib.system.saml.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AudienceRestrictionType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AudienceRestrictionType", propOrder = { "audience" })
public class AudienceRestrictionType extends ConditionAbstractType {

	@XmlElement(name = "Audience", required = true)
	protected List<String> audience;

	// Never returns null: an empty list is stored on the first call, and additions made through it
	// are marshalled.
	public List<String> getAudience() {
		if (audience == null) {
			audience = new ArrayList<>();
		}
		return this.audience;
	}
}
