package com.ib.system.ws.classif;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Nomenclature complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="Nomenclature">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Code" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="SYSname" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Element" type="{http://meta.data.bg/Classifications}NomenclatureElement" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Nomenclature", propOrder = {
    "code",
    "sySname",
    "name",
    "element"
})
public class Nomenclature {

    @XmlElement(name = "Code")
    protected Integer code;
    @XmlElement(name = "SYSname")
    protected String sySname;
    @XmlElement(name = "Name")
    protected String name;
    @XmlElement(name = "Element")
    protected List<NomenclatureElement> element;

    /**
     * Gets the value of the code property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getCode() {
        return code;
    }

    /**
     * Sets the value of the code property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setCode(Integer value) {
        this.code = value;
    }

    /**
     * Gets the value of the sySname property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSYSname() {
        return sySname;
    }

    /**
     * Sets the value of the sySname property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSYSname(String value) {
        this.sySname = value;
    }

    /**
     * Gets the value of the name property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the element property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the element property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getElement().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link NomenclatureElement }
     *
     *
     */
    public List<NomenclatureElement> getElement() {
        if (element == null) {
            element = new ArrayList<NomenclatureElement>();
        }
        return this.element;
    }

}
