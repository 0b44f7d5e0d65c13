/**
 * Binds this package's elements to the indexbg extension namespace, with qualified local elements.
 */
@XmlSchema(namespace = "urn:indexbg:bg:eauth:1.0:saml:ext", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ib.system.saml.jaxb.indexbg;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
