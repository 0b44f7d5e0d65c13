/*
 * JAXB binding for a SAML 2.0 Assertion read from an identity provider's response. Child elements
 * must appear in the propOrder sequence: the required Issuer, an optional Subject, Conditions and
 * Advice, then any number of statements. Only getters exist, so the unmarshaller fills the fields
 * through field access.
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
 * <p>Java class for AssertionType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AssertionType", propOrder = { "issuer", "subject", "conditions", "advice", "statementOrAuthnStatementOrAuthzDecisionStatement" })
public class AssertionType {

	@XmlElement(name = "Issuer", required = true)
	protected NameIDType issuer;

	@XmlElement(name = "Subject")
	protected SubjectType subject;

	@XmlElement(name = "Conditions")
	protected ConditionsType conditions;

	@XmlElement(name = "Advice")
	protected AdviceType advice;

	// All statement kinds share one list in document order; the element name selects the Java
	// subtype, and a plain Statement keeps the field's declared type StatementAbstractType.
	@XmlElements({
		@XmlElement(name = "Statement"),
		@XmlElement(name = "AuthnStatement", type = AuthnStatementType.class),
		@XmlElement(name = "AuthzDecisionStatement", type = AuthzDecisionStatementType.class),
		@XmlElement(name = "AttributeStatement", type = AttributeStatementType.class)
	})
	protected List<StatementAbstractType> statementOrAuthnStatementOrAuthzDecisionStatement;

	public NameIDType getIssuer() {
		return issuer;
	}

	public SubjectType getSubject() {
		return subject;
	}

	public ConditionsType getConditions() {
		return conditions;
	}

	public AdviceType getAdvice() {
		return advice;
	}

	// Creates the list on first call, so it does not return null and callers work on the live
	// list.
	public List<StatementAbstractType> getStatementOrAuthnStatementOrAuthzDecisionStatement() {
		if (statementOrAuthnStatementOrAuthzDecisionStatement == null) {
			statementOrAuthnStatementOrAuthzDecisionStatement = new ArrayList<>();
		}
		return this.statementOrAuthnStatementOrAuthzDecisionStatement;
	}
}
