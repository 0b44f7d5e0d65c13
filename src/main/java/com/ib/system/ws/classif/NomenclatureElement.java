package com.ib.system.ws.classif;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for NomenclatureElement complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="NomenclatureElement">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Code" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="SYSname" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="CodePrev" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="CodeParent" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="Level" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="Ordering" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="CodeExt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="DateFrom" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/>
 *         &lt;element name="DateTo" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NomenclatureElement", propOrder = {
    "code",
    "sySname",
    "name",
    "codePrev",
    "codeParent",
    "level",
    "ordering",
    "codeExt",
    "dateFrom",
    "dateTo"
})
public class NomenclatureElement {

    @XmlElement(name = "Code")
    protected Integer code;
    @XmlElement(name = "SYSname")
    protected String sySname;
    @XmlElement(name = "Name")
    protected String name;
    @XmlElement(name = "CodePrev")
    protected Integer codePrev;
    @XmlElement(name = "CodeParent")
    protected Integer codeParent;
    @XmlElement(name = "Level")
    protected Integer level;
    @XmlElement(name = "Ordering")
    protected Integer ordering;
    @XmlElement(name = "CodeExt")
    protected String codeExt;
    @XmlElement(name = "DateFrom")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar dateFrom;
    @XmlElement(name = "DateTo")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar dateTo;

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
     * Gets the value of the codePrev property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getCodePrev() {
        return codePrev;
    }

    /**
     * Sets the value of the codePrev property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setCodePrev(Integer value) {
        this.codePrev = value;
    }

    /**
     * Gets the value of the codeParent property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getCodeParent() {
        return codeParent;
    }

    /**
     * Sets the value of the codeParent property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setCodeParent(Integer value) {
        this.codeParent = value;
    }

    /**
     * Gets the value of the level property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getLevel() {
        return level;
    }

    /**
     * Sets the value of the level property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setLevel(Integer value) {
        this.level = value;
    }

    /**
     * Gets the value of the ordering property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getOrdering() {
        return ordering;
    }

    /**
     * Sets the value of the ordering property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setOrdering(Integer value) {
        this.ordering = value;
    }

    /**
     * Gets the value of the codeExt property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getCodeExt() {
        return codeExt;
    }

    /**
     * Sets the value of the codeExt property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setCodeExt(String value) {
        this.codeExt = value;
    }

    /**
     * Gets the value of the dateFrom property.
     *
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *
     */
    public XMLGregorianCalendar getDateFrom() {
        return dateFrom;
    }

    /**
     * Sets the value of the dateFrom property.
     *
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *
     */
    public void setDateFrom(XMLGregorianCalendar value) {
        this.dateFrom = value;
    }

    /**
     * Gets the value of the dateTo property.
     *
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *
     */
    public XMLGregorianCalendar getDateTo() {
        return dateTo;
    }

    /**
     * Sets the value of the dateTo property.
     *
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *
     */
    public void setDateTo(XMLGregorianCalendar value) {
        this.dateTo = value;
    }

}
