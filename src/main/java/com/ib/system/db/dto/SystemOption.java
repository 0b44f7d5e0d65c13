/*
 * Maps one SYSTEM_OPTIONS row, a labelled setting value with an editability flag and a
 * description, to a JPA entity that also implements BaseSystemOption. The label is the option's
 * identity in the journal: getIdentInfo returns it, and toSystemJournal builds the entry from the
 * option journal code, the id and that label. printObject lists the stored columns for the journal
 * view. dbOptionValue is a second value string outside persistence, which only its getter and
 * setter touch here.
 */
package com.ib.system.db.dto;

import com.ib.system.BaseSystemData;
import com.ib.system.SysConstants;
import com.ib.system.db.AuditExt;
import com.ib.system.db.JournalAttr;
import com.ib.system.db.TrackableEntity;
import com.ib.system.exceptions.DbErrorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "SYSTEM_OPTIONS")
public class SystemOption extends TrackableEntity implements BaseSystemOption, AuditExt {

	private static final long serialVersionUID = -9065815484541936971L;

	/**
	 * With allocationSize 1, each insert takes exactly one value from SEQ_SYSTEM_OPTIONS.
	 */
	@SequenceGenerator(name = "SystemOption", sequenceName = "SEQ_SYSTEM_OPTIONS", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SystemOption")
	@Column(name = "ID")
	private Integer id;

	@Column(name = "OPTION_LABEL")
	private String optionLabel;

	/**
	 * Of the fields, only the value carries a journal attribute, under the label "optionLabel" as
	 * written.
	 */
	@JournalAttr(label = "optionLabel", defaultText = "Стойност")
	@Column(name = "OPTION_VALUE")
	private String optionValue;

	@Column(name = "USER_EDITABLE")
	private boolean userEditable;

	@Column(name = "DOP_INFO")
	private String dopInfo;

	@Transient
	private transient String dbOptionValue;

	public SystemOption() {
	}

	/**
	 * The id stays null so the sequence assigns it on persist, and userEditable stays false.
	 */
	public SystemOption(String optionLabel, String optionValue, String dopInfo) {
		this.optionLabel = optionLabel;
		this.optionValue = optionValue;
		this.dopInfo = dopInfo;
	}

	/**
	 * Object.clone makes a field-by-field copy, including dbOptionValue; since every field is a
	 * String, Integer or boolean, the copy shares no mutable state. It throws
	 * CloneNotSupportedException unless the class hierarchy implements Cloneable.
	 */
	@Override
	public SystemOption clone() throws CloneNotSupportedException {
		return (SystemOption) super.clone();
	}

	@Override
	public Integer getCodeMainObject() {
		return SysConstants.CODE_ZNACHENIE_JOURNAL_OPTION;
	}

	public String getDbOptionValue() {
		return dbOptionValue;
	}

	@Override
	public String getDopInfo() {
		return dopInfo;
	}

	@Override
	public Integer getId() {
		return id;
	}

	/**
	 * A null label gives a null identity string in the journal entry.
	 */
	@Override
	public String getIdentInfo() throws DbErrorException {
		return this.optionLabel;
	}

	@Override
	public String getOptionLabel() {
		return optionLabel;
	}

	@Override
	public String getOptionValue() {
		return optionValue;
	}

	public boolean isUserEditable() {
		return userEditable;
	}

	/**
	 * Rows have the same {null, label, column name, value} shape, with the base class rows
	 * appended last; the flag is shown as "да" or "не".
	 */
	@Override
	public List<Object[]> printObject(BaseSystemData sd, Integer lang, Date date) throws DbErrorException {

		List<Object[]> result = new ArrayList<>();
		result.add(new Object[] { null, "ИД Настройка", "ID", this.id });
		result.add(new Object[] { null, "Код", "OPTION_LABEL", this.optionLabel });
		result.add(new Object[] { null, "Стойност", "OPTION_VALUE", this.optionValue });
		result.add(new Object[] { null, "Редактируема от потребител", "USER_EDITABLE", (this.userEditable) ? "да" : "не" });
		result.add(new Object[] { null, "Описание", "DOP_INFO", this.dopInfo });

		result.addAll(super.printObject(sd, lang, date));

		return result;
	}

	public void setDbOptionValue(String dbOptionValue) {
		this.dbOptionValue = dbOptionValue;
	}

	@Override
	public void setDopInfo(String dopInfo) {
		this.dopInfo = dopInfo;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public void setOptionLabel(String optionLabel) {
		this.optionLabel = optionLabel;
	}

	@Override
	public void setOptionValue(String optionValue) {
		this.optionValue = optionValue;
	}

	public void setUserEditable(boolean userEditable) {
		this.userEditable = userEditable;
	}

	@Override
	public String toString() {
		return "SystemOption [id=" + this.id + ", optionLabel=" + this.optionLabel + ", optionValue=" + this.optionValue + ", userEditable="
				+ this.userEditable + ", dopInfo=" + this.dopInfo + "]";
	}

	@Override
	public SystemJournal toSystemJournal() throws DbErrorException {

		SystemJournal journal = new SystemJournal(getCodeMainObject(), getId(), getIdentInfo());

		return journal;
	}
}
