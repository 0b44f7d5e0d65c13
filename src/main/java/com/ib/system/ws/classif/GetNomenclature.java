package com.ib.system.ws.classif;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for GetNomenclature complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="GetNomenclature">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="GetNomenclatureRequest" type="{http://meta.data.bg/Classifications}GetNomenclatureRequest" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GetNomenclature", propOrder = {
    "getNomenclatureRequest"
})
public class GetNomenclature {

    @XmlElement(name = "GetNomenclatureRequest")
    protected GetNomenclatureRequest getNomenclatureRequest;

    /**
     * Gets the value of the getNomenclatureRequest property.
     *
     * @return
     *     possible object is
     *     {@link GetNomenclatureRequest }
     *
     */
    public GetNomenclatureRequest getGetNomenclatureRequest() {
        return getNomenclatureRequest;
    }

    /**
     * Sets the value of the getNomenclatureRequest property.
     *
     * @param value
     *     allowed object is
     *     {@link GetNomenclatureRequest }
     *
     */
    public void setGetNomenclatureRequest(GetNomenclatureRequest value) {
        this.getNomenclatureRequest = value;
    }

}
