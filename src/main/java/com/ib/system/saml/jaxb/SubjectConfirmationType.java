/*
 * JAXB binding for saml:SubjectConfirmation that holds only its optional SubjectConfirmationData;
 * JAXB fills the field through field access, and the class exposes no getter.
 */
package com.ib.system.saml.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SubjectConfirmationType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SubjectConfirmationType", propOrder = { "subjectConfirmationData" })
public class SubjectConfirmationType {

	@XmlElement(name = "SubjectConfirmationData")
	protected SubjectConfirmationDataType subjectConfirmationData;
}
