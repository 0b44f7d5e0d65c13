/*
 * JPA entity for one value of a system classification in SYSTEM_CLASSIF. It holds its code within
 * classification codeClassif, plus codePrev and codeParent as codes in that same classification,
 * with 0 meaning none. It also holds the depth levelNumber, an external code, notes, an optional
 * date period, and multilingual text kept by MultilangEntity. Four constructors cover full loads,
 * the filterByCodeClassif native-query mapping and lighter builds of new values. printObject
 * merges all translations and decodes the linked codes, while toSystemJournal journals the value
 * against its classification. pored and specifics are transient slots that only callers fill.
 */
package com.ib.system.db.dto;

import com.ib.system.BaseSystemData;
import com.ib.system.SysConstants;
import com.ib.system.db.AuditExt;
import com.ib.system.db.JournalAttr;
import com.ib.system.db.MultilangEntity;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.utils.DateUtils;
import com.ib.system.utils.Multilang;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.ColumnResult;
import javax.persistence.ConstructorResult;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.SqlResultSetMapping;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * Системни класификации
 * <p>
 * Таблица "<b>SYSTEM_CLASSIF</b>".
 *
 *
 */
@SqlResultSetMapping(name = "filterByCodeClassif", classes = { @ConstructorResult(targetClass = SystemClassif.class, columns = { @ColumnResult(name = "ID", type = Integer.class),
		@ColumnResult(name = "CODE", type = Integer.class), @ColumnResult(name = "CODE_CLASSIF", type = Integer.class), @ColumnResult(name = "CODE_PREV", type = Integer.class),
		@ColumnResult(name = "CODE_PARENT", type = Integer.class), @ColumnResult(name = "TEKST", type = String.class), @ColumnResult(name = "CODE_EXT", type = String.class),
		@ColumnResult(name = "LEVEL_NUMBER", type = Integer.class) }) })
@Entity
@Table(name = "SYSTEM_CLASSIF")
public class SystemClassif extends MultilangEntity implements AuditExt {

	/** Serial Version UID */
	private static final long serialVersionUID = -545631164407428931L;

	// allocationSize = 1 makes every new id come straight from SEQ_SYSTEM_CLASSIF.
	@SequenceGenerator(name = "SystemClassif", sequenceName = "SEQ_SYSTEM_CLASSIF", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SystemClassif")
	@Column(name = "ID")
	private Integer id;

	// classifField points at codeClassif, the classification used to decode this code; codePrev
	// and codeParent point at the same field.
	@JournalAttr(label = "code", defaultText = "Елемент", classifField = "codeClassif")
	@Column(name = "CODE")
	private int code;

	// A primitive int, so an unset classification is 0, not null.
	@Column(name = "CODE_CLASSIF")
	private int codeClassif;

	// 0 means no preceding element, and printObject then shows it as -.
	@JournalAttr(label = "codePrev", defaultText = "Предходен елемент", classifField = "codeClassif")
	@Column(name = "CODE_PREV")
	private int codePrev;

	// Like codePrev, 0 means no parent and is printed as -.
	@JournalAttr(label = "codeParent", defaultText = "Горестоящ елемент", classifField = "codeClassif")
	@Column(name = "CODE_PARENT")
	private int codeParent;

	@JournalAttr(label = "codeExt", defaultText = "Външен код")
	@Column(name = "CODE_EXT")
	private String codeExt;

	// Keeps the default 1 for the no-argument and four-argument constructors; the other
	// constructors overwrite it.
	@Column(name = "LEVEL_NUMBER")
	private int levelNumber = 1;

	@JournalAttr(label = "dateDo", defaultText = "До дата")
	@Temporal(TemporalType.DATE)
	@Column(name = "DATE_DO")
	private Date dateDo;

	@JournalAttr(label = "dateOt", defaultText = "От дата")
	@Temporal(TemporalType.DATE)
	@Column(name = "DATE_OT")
	private Date dateOt;

	@JournalAttr(label = "dopInfo", defaultText = "Бележки")
	@Column(name = "DOP_INFO")
	private String dopInfo;

	// Not persisted; only set and read through setPored and getPored.
	@Transient
	private Integer pored;

	// Not persisted and null until setSpecifics is called.
	@Transient
	private Object[] specifics;

	public SystemClassif() {
		super();
	}

	/**
	 * 
	 * @param id
	 * @param code
	 * @param codeClassif
	 * @param levelNumber
	 * @param codeParent
	 * @param codePrev
	 * @param tekst
	 * @param dateOt
	 * @param dateDo
	 * @param codeExt
	 * @param dopInfo
	 */
	public SystemClassif(int id, int code, int codeClassif, int levelNumber, int codeParent, int codePrev, String tekst, Date dateOt, Date dateDo, String codeExt, String dopInfo) {
		// Unlike the mapping constructor, this one also fills the dates and dopInfo. It takes
		// levelNumber before codeParent and codePrev, so callers must mind the argument order.
		super(tekst);
		this.id = id;
		this.code = code;
		this.codeClassif = codeClassif;
		this.levelNumber = levelNumber;
		this.codeParent = codeParent;
		this.codePrev = codePrev;
		this.dateOt = dateOt;
		this.dateDo = dateDo;
		this.codeExt = codeExt;
		this.dopInfo = dopInfo;
	}

	/**
	 * Used by the "filterByCodeClassif" result set mapping.
	 */
	public SystemClassif(int id, int code, int codeClassif, int codePrev, int codeParent, String tekst, String codeExt, int levelNumber) {
		// The argument order matches the filterByCodeClassif columns; dates and dopInfo stay null.
		super(tekst);
		this.id = id;
		this.code = code;
		this.codeClassif = codeClassif;
		this.codePrev = codePrev;
		this.codeParent = codeParent;
		this.codeExt = codeExt;
		this.levelNumber = levelNumber;
	}

	/**
	 * @param codeClassif
	 * @param code
	 * @param codePrev
	 * @param codeParent
	 * @param tekst
	 * @param levelNumber
	 * @param codeExt
	 * @param dopInfo
	 */
	public SystemClassif(int codeClassif, int code, int codePrev, int codeParent, String tekst, int levelNumber, String codeExt, String dopInfo) {
		// Leaves id null, so the sequence assigns one when the entity is persisted.
		super(tekst);
		this.codeClassif = codeClassif;
		this.code = code;
		this.codePrev = codePrev;
		this.codeParent = codeParent;
		this.levelNumber = levelNumber;
		this.codeExt = codeExt;
		this.dopInfo = dopInfo;
	}

	// Minimal build: codePrev and codeParent stay 0 and levelNumber keeps its default of 1.
	public SystemClassif(int codeClassif, int code, String tekst, String dopInfo) {
		super(tekst);
		this.codeClassif = codeClassif;
		this.code = code;
		this.dopInfo = dopInfo;
	}

	@Override
	public SystemClassif clone() throws CloneNotSupportedException {

		// The cast is needed because the override narrows the return type; the copying itself is
		// done by the parent's clone.
		return (SystemClassif) super.clone();
	}

	/**
	 * @return the code
	 */
	public int getCode() {

		return code;
	}

	/**
	 * @return the codeClassif
	 */
	public int getCodeClassif() {

		return codeClassif;
	}

	/**
	 * @return the codeExt
	 */
	public String getCodeExt() {

		return codeExt;
	}

	/**
	 * @return the codeMainObject
	 */
	@Override
	public Integer getCodeMainObject() {

		return SysConstants.CODE_ZNACHENIE_JOURNAL_CLASSIF;
	}

	/**
	 * @return the codeParent
	 */
	public int getCodeParent() {

		return codeParent;
	}

	/**
	 * @return the codePrev
	 */
	public int getCodePrev() {

		return codePrev;
	}

	/**
	 * @return the dateDo
	 */
	public Date getDateDo() {

		return dateDo;
	}

	/**
	 * @return the dateOt
	 */
	public Date getDateOt() {

		return dateOt;
	}

	/**
	 * @return the dopInfo
	 */
	public String getDopInfo() {

		return dopInfo;
	}

	/**
	 * @return the id
	 */
	@Override
	public Integer getId() {

		return id;
	}

	/**
	 * @return the levelNumber
	 */
	public int getLevelNumber() {

		return levelNumber;
	}

	public Integer getPored() {
		return pored;
	}

	public Object[] getSpecifics() {

		return specifics;
	}

	// Audit rows of {null, label, column, value} give the id, then the merged names and
	// descriptions of all translations, then codes, dates and notes. The parent's rows come last.
	@Override
	public List<Object[]> printObject(BaseSystemData sd, Integer lang, Date date) throws DbErrorException {

		List<Object[]> result = new ArrayList<>();

		result.add(new Object[] {null, "ИД Значение", "ID", id });
		
		// The language classification as of date; its size decides whether each text gets a
		// language label.
		List<SystemClassif> langs = sd.getSysClassification(SysConstants.CODE_CLASSIF_LANG, date, lang);
		StringBuilder name = new StringBuilder();
		StringBuilder opi = new StringBuilder();
		String langText;
		if ( getTranslations() != null && !getTranslations().isEmpty() ) {
			// temp keeps only the first translation per language, and later ones for the same
			// language are skipped.
			Set<Integer> temp = new HashSet<>();
			for ( Multilang m : getTranslations() ) {
				if ( temp.add(m.getLang()) ) {
					name.append(m.getTekst());
					if ( m.getTekstopi() != null && m.getTekstopi().length() > 0 ) {
						opi.append(m.getTekstopi());
					}
					// With two or more languages each text is followed by its language name and a
					// </br> break. Translations A and B then give "A (name1)</br>B (name2)</br>",
					// while with one language the texts are joined with no separator.
					if ( langs.size() > 1 ) {
						// The language name is decoded in that language itself, because
						// m.getLang() is passed as both the code and the language.
						langText = " (" + sd.decodeItem(SysConstants.CODE_CLASSIF_LANG, m.getLang(), m.getLang(), date) + ")</br>";
						name.append(langText);
						if ( m.getTekstopi() != null && m.getTekstopi().length() > 0 ) {
							// The label goes into the description only when a description was
							// appended for this translation.
							opi.append(langText);	
						}
					}
				}
			}
		}
		// Empty builders, for example when there are no translations, give null rather than an
		// empty string.
		result.add(new Object[] {null, "Наименование", "TEKST", name.length() > 0 ? name.toString() : null });
		result.add(new Object[] {null, "Описание", "TEKSTOPI", opi.length() > 0 ? opi.toString() : null });
		
		result.add(new Object[] {null, "Код", "CODE", code });
		// 0 prints as -; otherwise codePrev 5 prints as the decoded text of item 5 in the same
		// classification followed by " (5)".
		result.add(new Object[] {null, "Предходен", "CODE_PREV", codePrev == 0 ? "-" : sd.decodeItem(codeClassif, codePrev, lang, date) + " (" + codePrev + ")" });
		result.add(new Object[] {null, "Родител", "CODE_PARENT", codeParent == 0 ? "-" : sd.decodeItem(codeClassif, codeParent, lang, date) + " (" + codeParent + ")" });
		result.add(new Object[] {null, "Ниво", "LEVEL_NUMBER", levelNumber });
		// The classification is shown by name rather than by its number.
		result.add(new Object[] {null, "Класификация", "CODE_CLASSIF", sd.getNameClassification(codeClassif, lang) });
		result.add(new Object[] {null, "Външен код", "CODE_EXT", codeExt });
		result.add(new Object[] {null, "Дата от", "DATE_OT", DateUtils.printDate(dateOt) });
		result.add(new Object[] {null, "Дата до", "DATE_DO", DateUtils.printDate(dateDo) });
		result.add(new Object[] {null, "Бележки", "DOP_INFO", dopInfo });
		

		// append the parent's printObject info
		result.addAll(super.printObject(sd, lang, date));

		return result;
	}

	/**
	 * @param code
	 *          the code to set
	 */
	public void setCode(int code) {

		this.code = code;
	}

	/**
	 * @param codeClassif
	 *          the codeClassif to set
	 */
	public void setCodeClassif(int codeClassif) {

		this.codeClassif = codeClassif;
	}

	/**
	 * @param codeExt
	 *          the codeExt to set
	 */
	public void setCodeExt(String codeExt) {

		this.codeExt = codeExt;
	}

	/**
	 * @param codeParent
	 *          the codeParent to set
	 */
	public void setCodeParent(int codeParent) {

		this.codeParent = codeParent;
	}

	/**
	 * @param codePrev
	 *          the codePrev to set
	 */
	public void setCodePrev(int codePrev) {

		this.codePrev = codePrev;
	}

	/**
	 * @param dateDo
	 *          the dateDo to set
	 */
	public void setDateDo(Date dateDo) {

		this.dateDo = dateDo;
	}

	/**
	 * @param dateOt
	 *          the dateOt to set
	 */
	public void setDateOt(Date dateOt) {

		this.dateOt = dateOt;
	}

	/**
	 * @param dopInfo
	 *          the dopInfo to set
	 */
	public void setDopInfo(String dopInfo) {

		this.dopInfo = dopInfo;
	}

	/**
	 * @param id
	 *          the id to set
	 */
	public void setId(Integer id) {

		this.id = id;
	}

	/**
	 * @param levelNumber
	 *          the levelNumber to set
	 */
	public void setLevelNumber(int levelNumber) {

		this.levelNumber = levelNumber;
	}

	public void setPored(Integer pored) {
		this.pored = pored;
	}

	public void setSpecifics(Object[] specifics) {

		this.specifics = specifics;
	}

	@Override
	public String toString() {

		// Leaves out id, the dates and the transient fields.
		return "SystemClassif [code=" + code + ", codeClassif=" + codeClassif + ", codeParent=" + codeParent + ", codePrev=" + codePrev + ", codeExt=" + codeExt + ", dopInfo="
				+ dopInfo + ", levelNumber=" + levelNumber + ", getTekst()=" + getTekst() + "]";
	}

	@Override
	public String getIdentInfo() throws DbErrorException {

		// Identifies the value by its code alone, such as Code=7; the classification is carried
		// separately by toSystemJournal.
		return "Code=" + code;
	}

	@Override
	public SystemJournal toSystemJournal() throws DbErrorException {

		SystemJournal journal = new SystemJournal(getCodeMainObject(), getId(), getIdentInfo());
		// Joined object 1 is the classification, identified by codeClassif under the
		// classification-description object code.
		journal.setJoinedCodeObject1(SysConstants.CODE_ZNACHENIE_JOURNAL_OPIS);
		journal.setJoinedIdObject1(codeClassif);
		return journal;
	}

}
