/*
 * One translation row: a text key and a language code, with the text and a second text field.
 * Entities keep a list of these as their translations; Example adds one per language with a null
 * key.
 */
package com.ib.system.utils;

import java.io.Serializable;

/**
 * Превод на текст на даден език (ред от таблиците с преводи: TEKST_KEY, LANG, TEKST, TEKSTOPI).
 */
public class Multilang implements Serializable {
	private static final long serialVersionUID = -3311617043524317916L;

	/**
	 * One key is shared by all languages of one text: queries join on both TEKST_KEY and LANG to
	 * pick the row for a given language.
	 */
	private Integer tekstKey;
	private Integer lang;
	private String tekst;
	private String tekstopi;

	/** За JAXB */
	public Multilang() {
	}

	/** За @SqlResultSetMapping "multilangConstruct" */
	public Multilang(Integer tekstKey, Integer lang, String tekst, String tekstopi) {
		this.tekstKey = tekstKey;
		this.lang = lang;
		this.tekst = tekst;
		this.tekstopi = tekstopi;
	}

	public Integer getTekstKey() {
		return tekstKey;
	}

	public void setTekstKey(Integer tekstKey) {
		this.tekstKey = tekstKey;
	}

	public Integer getLang() {
		return lang;
	}

	public void setLang(Integer lang) {
		this.lang = lang;
	}

	public String getTekst() {
		return tekst;
	}

	public void setTekst(String tekst) {
		this.tekst = tekst;
	}

	public String getTekstopi() {
		return tekstopi;
	}

	public void setTekstopi(String tekstopi) {
		this.tekstopi = tekstopi;
	}
}
