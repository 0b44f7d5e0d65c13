/*
 * JAXB binding for a SAML Conditions element. It holds a validity window from the NotBefore and
 * NotOnOrAfter attributes plus a list of condition children. There are only getters, so values
 * come from unmarshalled XML or from adding to the lazily created list.
 */
package com.ib.system.saml.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for ConditionsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConditionsType", propOrder = { "conditionOrAudienceRestrictionOrOneTimeUse" })
public class ConditionsType {

	// The element name picks the subclass: AudienceRestriction, OneTimeUse and ProxyRestriction
	// map to their own types. Condition gives no type, so it uses the list's item type,
	// ConditionAbstractType.
	@XmlElements({
		@XmlElement(name = "Condition"),
		@XmlElement(name = "AudienceRestriction", type = AudienceRestrictionType.class),
		@XmlElement(name = "OneTimeUse", type = OneTimeUseType.class),
		@XmlElement(name = "ProxyRestriction", type = ProxyRestrictionType.class)
	})
	protected List<ConditionAbstractType> conditionOrAudienceRestrictionOrOneTimeUse;

	@XmlAttribute(name = "NotBefore")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar notBefore;

	@XmlAttribute(name = "NotOnOrAfter")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar notOnOrAfter;

	public List<ConditionAbstractType> getConditionOrAudienceRestrictionOrOneTimeUse() {
		if (conditionOrAudienceRestrictionOrOneTimeUse == null) {
			conditionOrAudienceRestrictionOrOneTimeUse = new ArrayList<>();
		}
		return this.conditionOrAudienceRestrictionOrOneTimeUse;
	}

	// Null when the attribute was absent.
	public XMLGregorianCalendar getNotBefore() {
		return notBefore;
	}

	public XMLGregorianCalendar getNotOnOrAfter() {
		return notOnOrAfter;
	}
}
