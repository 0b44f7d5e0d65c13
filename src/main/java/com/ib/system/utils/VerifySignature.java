package com.ib.system.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Клас съдържащ информация за верификация на сертификат от криптиран файл -
 * xml.
 *
 */
public class VerifySignature implements Serializable {

	private static final long serialVersionUID = 3777977367422285701L;

	private String issuerName;
	private String signerName; // информация полученa при проверка  извлечена от certBytes
	private String signerEmail;
	private String signerEgn;
	private Date datSign; // дата на подписване на файла
	private byte[] certBytes; // е наден CERT от подписа до декодиране работи само при sign-cms и sign-xml
	private boolean valid = false; // валиденост на подписа.
	private Boolean revoked = null; // дали подписа е прекратен. null - непроверен
	private Date datReveoked; // дата на прекратяване
	private ArrayList<String> crlLists;
	private String error; // грешка при проверка
	private String infoMessage; // информивно съобщение при валиден сертификат и файл
	private boolean expired = false; // изтекъл срок валидност
	private Date validFrom; // дата на вакидност от ... до ...
	private Date validTo;
	private Long idLice; // ид за сертификат оторизиран за автора да подпише договора
	private String namesLice; // информация за сертификат оторизиран за автора да подпише договора

	private Long codeClassif; // код на класификация на файл подписаа с този сертификат
	private boolean selectForAuthor; // индикация дали файла на този сертификат да отиде при автора

	public void setCertBytes(byte[] certBytes) {
		this.certBytes = certBytes;
	}

	public byte[] getCertBytes() {
		return certBytes;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public Boolean getRevoked() {
		return revoked;
	}

	public void setRevoked(Boolean revoked) {
		this.revoked = revoked;
	}

	public Date getDatReveoked() {
		return datReveoked;
	}

	public void setDatReveoked(Date datReveoked) {
		this.datReveoked = datReveoked;
	}

	public String getIssuerName() {
		return issuerName;
	}

	public void setIssuerName(String issuerName) {
		this.issuerName = issuerName;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getSignerName() {
		return signerName;
	}

	public void setSignerName(String signerName) {
		this.signerName = signerName;
	}

	public Date getDatSign() {
		return datSign;
	}

	public void setDatSign(Date datSign) {
		this.datSign = datSign;
	}

	public String getSignerEmail() {
		return signerEmail;
	}

	public void setSignerEmail(String signerEmail) {
		this.signerEmail = signerEmail;
	}

	public String getSignerEgn() {
		return signerEgn;
	}

	public void setSignerEgn(String signerEgn) {
		this.signerEgn = signerEgn;
	}

	public String getInfoMessage() {
		return infoMessage;
	}

	public void setInfoMessage(String infoMessage) {
		this.infoMessage = infoMessage;
	}

	public ArrayList<String> getCrlLists() {
		return crlLists;
	}

	public void setCrlLists(ArrayList<String> crlLists) {
		this.crlLists = crlLists;
	}

	@Override
	public String toString() {
		StringBuilder info = new StringBuilder("");
		if (datSign != null) {
			info.append("Дата на подписване: " + getDatSign() + "<br/>");
		}
		info.append("Валиден: " + isValid() + "<br/>");
		info.append("Статус: " + getInfoMessage() + "<br/>");
		info.append("Издател: " + getIssuerName() + "<br/>");
		info.append("Дата на подпис: " + getDatSign() + "<br/>");
		info.append("Подписал: " + getSignerName() + "<br/>");
		info.append("CRL URL: " + getCrlLists() + "<br/>");
		info.append("Изтекъл: " + isExpired() + "<br/>");
		info.append("Прекратен: " + getRevoked() + "<br/>");
		info.append("Валиден от: " + getValidFrom() + "<br/>");
		info.append("Валиден до: " + getValidTo() + "<br/>");
		info.append("Дата на прекратяване: " + getDatReveoked() + "<br/>");
		return info.toString();
	}

	// Допълва текста с твърди интервали до дължина rowSize и добавя обикновен интервал.
	private String addFake(String source, int rowSize) {
		int size = source.length();
		for (int i = size; i <= rowSize; i++) {
			source += ((char) (160)); // hard space
		}
		return source + " ";
	}

	public String getTitleString() {
		return toString();
	}

	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	public Date getValidTo() {
		return validTo;
	}

	public void setValidTo(Date validTo) {
		this.validTo = validTo;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	public Long getIdLice() {
		return idLice;
	}

	public void setIdLice(Long idLice) {
		this.idLice = idLice;
	}

	public String getNamesLice() {
		return namesLice;
	}

	public void setNamesLice(String namesLice) {
		this.namesLice = namesLice;
	}

	public boolean isSelectForAuthor() {
		return selectForAuthor;
	}

	public void setSelectForAuthor(boolean selectForAuthor) {
		this.selectForAuthor = selectForAuthor;
	}

	public Long getCodeClassif() {
		return codeClassif;
	}

	public void setCodeClassif(Long codeClassif) {
		this.codeClassif = codeClassif;
	}
}
