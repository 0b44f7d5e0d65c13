package com.ib.system.saml.jaxb;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ConditionsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConditionsType", propOrder = { "conditionOrAudienceRestrictionOrOneTimeUse" })
public class ConditionsType {

	@XmlElements({
		@XmlElement(name = "Condition"),
		@XmlElement(name = "AudienceRestriction", type = AudienceRestrictionType.class),
		@XmlElement(name = "OneTimeUse", type = OneTimeUseType.class),
		@XmlElement(name = "ProxyRestriction", type = ProxyRestrictionType.class)
	})
	protected List<ConditionAbstractType> conditionOrAudienceRestrictionOrOneTimeUse;
}
