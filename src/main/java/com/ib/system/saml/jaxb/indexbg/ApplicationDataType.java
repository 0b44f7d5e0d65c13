package com.ib.system.saml.jaxb.indexbg;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ApplicationData complex type
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ApplicationData", namespace = "urn:indexbg:bg:eauth:1.0:saml:ext", propOrder = { "clientId", "redirectURI" })
@XmlRootElement(name = "ApplicationData", namespace = "urn:indexbg:bg:eauth:1.0:saml:ext")
public class ApplicationDataType {

	@XmlAttribute(name = "clientId")
	protected String clientId;

	@XmlAttribute(name = "redirectURI")
	protected String redirectURI;

	@XmlAttribute(name = "certButton")
	protected Boolean certButton;

	@XmlAttribute(name = "samlLogin")
	protected Boolean samlLogin;

	@XmlAttribute(name = "mainTitle")
	protected String mainTitle;

	@XmlAttribute(name = "forgotPassword")
	protected Boolean forgotPassword;

	@XmlAttribute(name = "registrationExt")
	protected Boolean registrationExt;

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getRedirectURI() {
		return redirectURI;
	}

	public void setRedirectURI(String redirectURI) {
		this.redirectURI = redirectURI;
	}

	/**
	 * @return the certButton
	 */
	public Boolean getCertButton() {
		return certButton;
	}

	/**
	 * @param certButton the certButton to set
	 */
	public void setCertButton(Boolean certButton) {
		this.certButton = certButton;
	}

	/**
	 * @return the samlLogin
	 */
	public Boolean getSamlLogin() {
		return samlLogin;
	}

	/**
	 * @param samlLogin the samlLogin to set
	 */
	public void setSamlLogin(Boolean samlLogin) {
		this.samlLogin = samlLogin;
	}

	/**
	 * @return the mainTitle
	 */
	public String getMainTitle() {
		return mainTitle;
	}

	/**
	 * @param mainTitle the mainTitle to set
	 */
	public void setMainTitle(String mainTitle) {
		this.mainTitle = mainTitle;
	}

	/**
	 * @return the forgotPassword
	 */
	public Boolean getForgotPassword() {
		return forgotPassword;
	}

	/**
	 * @param forgotPassword the forgotPassword to set
	 */
	public void setForgotPassword(Boolean forgotPassword) {
		this.forgotPassword = forgotPassword;
	}

	/**
	 * @return the registrationExt
	 */
	public Boolean getRegistrationExt() {
		return registrationExt;
	}

	/**
	 * @param registrationExt the registrationExt to set
	 */
	public void setRegistrationExt(Boolean registrationExt) {
		this.registrationExt = registrationExt;
	}

}
