/*
 * Holds the three optional parameters of a nomenclature request as a JAXB-bound bean. With field
 * access, JAXB reads and writes the fields directly and emits RequestArgument, ToLevel and
 * Language in the propOrder sequence; the getters and setters serve Java callers only.
 */
package com.ib.system.ws.classif;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for GetNomenclatureRequest complex type.
 *
 * <pre>
 * &lt;complexType name="GetNomenclatureRequest">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="RequestArgument" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ToLevel" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="Language" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GetNomenclatureRequest", propOrder = {
    "requestArgument",
    "toLevel",
    "language"
})
public class GetNomenclatureRequest {

    @XmlElement(name = "RequestArgument")
    protected String requestArgument;
    // Integer rather than int, so an absent ToLevel element unmarshals to null instead of 0, and
    // an unset value is not sent as 0.
    @XmlElement(name = "ToLevel")
    protected Integer toLevel;
    @XmlElement(name = "Language")
    protected String language;

    public String getRequestArgument() {
        return requestArgument;
    }

    public void setRequestArgument(String value) {
        this.requestArgument = value;
    }

    // Returns null when ToLevel was absent, so callers must check before unboxing.
    public Integer getToLevel() {
        return toLevel;
    }

    public void setToLevel(Integer value) {
        this.toLevel = value;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String value) {
        this.language = value;
    }

}
