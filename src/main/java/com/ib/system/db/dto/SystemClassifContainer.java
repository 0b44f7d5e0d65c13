/*
 * Holds a list of classification descriptions plus export metadata (date, count and user id) and
 * maps them to XML through JAXB, under the root element SystemClassifContainer. JAXB reads and
 * fills each property through its getter/setter pair, so an annotation on either accessor names
 * that property's element.
 */
package com.ib.system.db.dto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * DTO за класификации
 */
@XmlRootElement(name = "SystemClassifContainer")
public class SystemClassifContainer {

	// Списък с класификации.
	private List<SystemClassifOpis> classifications = new ArrayList<>();

	private Date dateExport;
	private Integer numberOfClassifications;
	private Integer userId;

	/**
	 * Starts as an empty list, so it is non-null unless setClassifications was given null.
	 */
	public List<SystemClassifOpis> getClassifications() {
		return classifications;
	}
	
	@XmlElement(name = "dateExport")
	public Date getDateExport() {
		return dateExport;
	}

	/**
	 * Set on its own: nothing here keeps it equal to the list size.
	 */
	public Integer getNumberOfClassifications() {
		return numberOfClassifications;
	}
	public Integer getUserId() {
		return userId;
	}
	

	@XmlElement(name = "classification")
	public void setClassifications(List<SystemClassifOpis> classifications) {
		this.classifications = classifications;
	}

	public void setDateExport(Date dateExport) {
		this.dateExport = dateExport;
	}
	@XmlElement(name = "numberOfClassifications")
	public void setNumberOfClassifications(Integer numberOfClassifications) {
		this.numberOfClassifications = numberOfClassifications;
	}
	@XmlElement(name = "userId")
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	
}
