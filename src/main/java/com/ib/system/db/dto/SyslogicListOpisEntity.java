/*
 * JPA entity for the header of a logical list in SYSLOGIC_LIST_OPIS: the two classifications
 * codeClassifVod and codeClassifPod, and a userEditable flag. The name text is handed to
 * MultilangEntity through super(tekst). The filterByNameOpis mapping lets a native query build
 * instances through the seven-argument constructor, which also fills the transient vodText and
 * podText. The transient items list holds SyslogicListEntity rows only when a caller sets it. The
 * main object code is the one SyslogicListEntity uses to join its rows to a list in the journal.
 */
package com.ib.system.db.dto;

import com.ib.system.BaseSystemData;
import com.ib.system.SysConstants;
import com.ib.system.db.AuditExt;
import com.ib.system.db.JournalAttr;
import com.ib.system.db.MultilangEntity;
import com.ib.system.exceptions.DbErrorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
import javax.persistence.Transient;

/**
 * <p>
 * Логически списъци, таблица SYSLOGIC_LIST_OPIS
 * </p>
 *
 */
@SqlResultSetMapping(name = "filterByNameOpis", classes = { @ConstructorResult(targetClass = SyslogicListOpisEntity.class, columns = { @ColumnResult(name = "ID", type = Integer.class),
		@ColumnResult(name = "TEKST", type = String.class), @ColumnResult(name = "CODE_CLASSIF_VOD", type = Integer.class),
		@ColumnResult(name = "CODE_CLASSIF_POD", type = Integer.class), @ColumnResult(name = "VODTEXT", type = String.class),
		@ColumnResult(name = "PODTEXT", type = String.class), @ColumnResult(name = "USER_EDITABLE", type = Boolean.class) }) })
@Entity
@Table(name = "SYSLOGIC_LIST_OPIS")
public class SyslogicListOpisEntity extends MultilangEntity implements AuditExt {

	/** Serial Version UID */
	private static final long serialVersionUID = 5748650449879359665L;

	// SEQ_SYSLOGIC_LIST_OPIS supplies each id one value at a time because allocationSize is 1.
	@JournalAttr(label = "id", defaultText = "Код на логически списък")
	@SequenceGenerator(name = "SyslogicListOpis", sequenceName = "SEQ_SYSLOGIC_LIST_OPIS", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SyslogicListOpis")
	@Column(name = "ID")
	private Integer id;

	// Holds the code of a whole classification, not of an item in one; printObject shows it by
	// classification name.
	@JournalAttr(label = "codeClassifVod", defaultText = "Водеща класификация", classifID = "-1")
	@Column(name = "CODE_CLASSIF_VOD")
	private Integer codeClassifVod;

	@JournalAttr(label = "codeClassifPod", defaultText = "Подчинена класификация", classifID = "-1")
	@Column(name = "CODE_CLASSIF_POD")
	private Integer codeClassifPod;

	// Stays true for instances made with the no-argument constructor, while the mapping
	// constructor turns a null USER_EDITABLE into false.
	@Column(name = "USER_EDITABLE")
	private boolean userEditable = true;

	// Filled only by the mapping constructor or setVodText; never read from or written to the
	// table.
	@Transient
	private String vodText;

	@Transient
	private String podText;

	// Not persisted and null until setItems is called; nothing in this class loads the rows.
	@Transient
	private List<SyslogicListEntity> items;

	public SyslogicListOpisEntity() {
		super();
	}

	// Used by filterByNameOpis, so its parameter order must match the mapping's column order: ID,
	// TEKST, CODE_CLASSIF_VOD, CODE_CLASSIF_POD, VODTEXT, PODTEXT, USER_EDITABLE. The int
	// parameters are autoboxed into the Integer fields.
	public SyslogicListOpisEntity(Integer id, String tekst, int codeClassifVod, int codeClassifPod, String vodText, String podText, Boolean userEditable) {
		super(tekst);
		this.id = id;
		this.codeClassifVod = codeClassifVod;
		this.codeClassifPod = codeClassifPod;
		this.vodText = vodText;
		this.podText = podText;
		// Boolean.TRUE.equals maps both null and FALSE to false, so only an explicit TRUE makes
		// the list editable.
		this.userEditable = Boolean.TRUE.equals(userEditable);
	}

	/**
	 * @return the codeClassifPod
	 */
	public Integer getCodeClassifPod() {

		return codeClassifPod;
	}

	/**
	 * @return the codeClassifVod
	 */
	public Integer getCodeClassifVod() {

		return codeClassifVod;
	}

	/**
	 * @return the codeMainObject
	 */
	@Override
	public Integer getCodeMainObject() {

		// Same code that SyslogicListEntity.toSystemJournal sets as joined object 1, which ties
		// rows to their list in the journal.
		return SysConstants.CODE_ZNACHENIE_JOURNAL_LIST;
	}

	/**
	 * @return the id
	 */
	@Override
	public Integer getId() {

		return id;
	}

	/**
	 * @return the items
	 */
	public List<SyslogicListEntity> getItems() {

		return items;
	}

	/**
	 * @return the podText
	 */
	public String getPodText() {

		return podText;
	}

	/**
	 * @return the vodText
	 */
	public String getVodText() {

		return vodText;
	}

	public boolean isUserEditable() {
		return userEditable;
	}

	// Audit rows show both classification codes by name from BaseSystemData and userEditable as да
	// or не, followed by the parent's rows.
	@Override
	public List<Object[]> printObject(BaseSystemData sd, Integer lang, Date date) throws DbErrorException {

		List<Object[]> result = new ArrayList<>();

		result.add(new Object[] { null, "ИД Списък", "ID", id });
		result.add(new Object[] { null, "Водеща класификация", "CODE_CLASSIF_VOD", sd.getNameClassification(codeClassifVod, lang) });
		result.add(new Object[] { null, "Подчинена класификация", "CODE_CLASSIF_POD", sd.getNameClassification(codeClassifPod, lang) });
		result.add(new Object[] { null, "Редактируема от потребител", "USER_EDITABLE", userEditable?"да":"не" });

		// append the parent's printObject info
		result.addAll(super.printObject(sd, lang, date));

		return result;
	}

	/**
	 * @param codeClassifPod the codeClassifPod to set
	 */
	public void setCodeClassifPod(Integer codeClassifPod) {

		this.codeClassifPod = codeClassifPod;
	}

	/**
	 * @param codeClassifVod the codeClassifVod to set
	 */
	public void setCodeClassifVod(Integer codeClassifVod) {

		this.codeClassifVod = codeClassifVod;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Integer id) {

		this.id = id;
	}

	/**
	 * @param items the items to set
	 */
	public void setItems(List<SyslogicListEntity> items) {

		this.items = items;
	}

	/**
	 * @param podText the podText to set
	 */
	public void setPodText(String podText) {

		this.podText = podText;
	}

	public void setUserEditable(boolean userEditable) {
		this.userEditable = userEditable;
	}

	/**
	 * @param vodText the vodText to set
	 */
	public void setVodText(String vodText) {

		this.vodText = vodText;
	}

	// Unlike the row entity, this sets no joined object, so a list header is journaled on its own.
	@Override
	public SystemJournal toSystemJournal() throws DbErrorException {

		SystemJournal journal = new SystemJournal(getCodeMainObject(), getId(), getIdentInfo());
		return journal;
	}

}
