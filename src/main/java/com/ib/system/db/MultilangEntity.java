/*
 * Base for entities whose texts live in a separate translation table: the stored TEKST_KEY column
 * links the entity to its rows, while tekst, tekstOpi and the translations list are transient and
 * filled in by DAO code such as MultilangDAO.
 */
package com.ib.system.db;

import com.ib.system.utils.Multilang;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlElement;

@MappedSuperclass
public abstract class MultilangEntity extends TrackableEntity implements Cloneable {

	private static final long serialVersionUID = 7768821630553447276L;

	/**
	 * За ползване при цялостно извеждане на превод (при селекция).
	 */
	@Transient
	private String tekst;

	/** ключ към таблицата с преводи (колони TEKST_KEY, LANG, TEKST, TEKSTOPI) */
	@Column(name = "TEKST_KEY")
	private Integer tekstKey;

	/**
	 * За ползване при цялостно извеждане на допълнителен превод (при селекция).
	 */
	@Transient
	private String tekstOpi;

	@Transient
	private List<Multilang> translations;

	public MultilangEntity() {
	}

	protected MultilangEntity(String tekst) {
		this.tekst = tekst;
	}

	public String getTekst() {
		return tekst;
	}

	public Integer getTekstKey() {
		return tekstKey;
	}

	public String getTekstOpi() {
		return tekstOpi;
	}

	public List<Multilang> getTranslations() {
		// Created lazily so callers can iterate or add without a null check; when nothing was set,
		// they get an empty list.
		if (translations == null) {
			translations = new ArrayList<>();
		}
		return translations;
	}

	public void setTekst(String tekst) {
		this.tekst = tekst;
	}

	public void setTekstKey(Integer tekstKey) {
		this.tekstKey = tekstKey;
	}

	/**
	 * Shallow Copy.
	 */
	@Override
	protected MultilangEntity clone() throws CloneNotSupportedException {
		MultilangEntity t = (MultilangEntity) super.clone();
	    // The list itself is copied, so adding or removing on the clone leaves the original list
	    // unchanged, but both lists share the same Multilang elements.
	    if (this.translations != null){
	    	t.translations = (List<Multilang>)((ArrayList<Multilang>) this.translations).clone();
	    }
		return t;
	}

	boolean isTranslationsEmpty() {
		// Checks the field directly, so unlike getTranslations it never allocates a list.
		return this.translations == null || this.translations.isEmpty();
	}

	/**
	 * Package-private, and also the JAXB binding point for the translations element.
	 */
	@XmlElement(name = "translations")
	void setTranslations(List<Multilang> translations) {
		this.translations = translations;
	}
}
