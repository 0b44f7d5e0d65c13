package com.ib.system.ws.classif;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for GetNomenclatureResult complex type.
 *
 * <pre>
 * &lt;complexType name="GetNomenclatureResult">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Status" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Nomenclature" type="{http://meta.data.bg/Classifications}Nomenclature" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GetNomenclatureResult", propOrder = {
    "status",
    "nomenclature"
})
public class GetNomenclatureResult {

    @XmlElement(name = "Status")
    protected String status;
    @XmlElement(name = "Nomenclature")
    protected Nomenclature nomenclature;

    public String getStatus() {
        return status;
    }

    public void setStatus(String value) {
        this.status = value;
    }

    public Nomenclature getNomenclature() {
        return nomenclature;
    }

    public void setNomenclature(Nomenclature value) {
        this.nomenclature = value;
    }

}
