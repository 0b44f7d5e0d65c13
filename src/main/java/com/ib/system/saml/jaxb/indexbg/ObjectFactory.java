package com.ib.system.saml.jaxb.indexbg;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the generated package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Qualified name of the ApplicationData element in the indexbg SAML extension namespace. Both
	 * factory methods below depend on it.
	 */
	private static final QName _ApplicationData_QNAME = new QName("urn:indexbg:bg:eauth:1.0:saml:ext", "ApplicationData");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of schema
	 * derived classes for this package.
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link ApplicationDataType }
	 * 
	 */
	public ApplicationDataType createApplicationData() {
		return new ApplicationDataType();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ApplicationDataType }{@code >}
	 * 
	 * @param value Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}
	 *         {@link ApplicationDataType }{@code >}
	 */
	@XmlElementDecl(namespace = "urn:indexbg:bg:eauth:1.0:saml:ext", name = "ApplicationData")
	public JAXBElement<ApplicationDataType> createApplicationData(ApplicationDataType value) {
		// A null scope makes this a global element declaration, so it can be marshalled as a
		// document root or inside any xs:any content.
		return new JAXBElement<>(_ApplicationData_QNAME, ApplicationDataType.class, null, value);
	}

}
