/*
 * Empty JAXB binding for SubjectConfirmationData; @XmlSeeAlso adds the KeyInfoConfirmationDataType
 * subtype to the context, so data carrying that xsi:type can be unmarshalled.
 */
package com.ib.system.saml.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SubjectConfirmationDataType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SubjectConfirmationDataType")
@XmlSeeAlso({
    KeyInfoConfirmationDataType.class
})
public class SubjectConfirmationDataType {}
