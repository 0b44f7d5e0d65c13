/**
 * Binds this package's elements to the egov extension namespace, with qualified local elements.
 */
@XmlSchema(namespace = "urn:bg:egov:eauth:1.0:saml:ext", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ib.system.saml.jaxb.egov;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
