/*
 * Serves as the abstract JAXB base for statement elements, mapped through fields rather than
 * accessors.
 */
package com.ib.system.saml.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StatementAbstractType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StatementAbstractType")
@XmlSeeAlso({
    // Without this list, a context created from the base alone would not recognise these concrete
    // statement types.
    AuthzDecisionStatementType.class,
    AttributeStatementType.class,
    AuthnStatementType.class
})
public abstract class StatementAbstractType {}
