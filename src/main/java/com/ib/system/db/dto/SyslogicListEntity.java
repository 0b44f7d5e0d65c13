/*
 * JPA entity for one row of the SYSLOGIC_LIST table. Each row pairs codeVod with codePod inside
 * the list identified by codeList, with an optional DATE_OT/DATE_DO period. The transient
 * codeClassifVod and codeClassifPod are never stored. A caller sets them so that printObject can
 * decode both codes through their classifications, and the journal annotations point at them
 * through classifField. toSystemJournal records the row under its own object code and links it to
 * its owning list through codeList.
 */
package com.ib.system.db.dto;

import com.ib.system.BaseSystemData;
import com.ib.system.SysConstants;
import com.ib.system.db.AuditExt;
import com.ib.system.db.JournalAttr;
import com.ib.system.db.TrackableEntity;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.utils.DateUtils;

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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * <p>
 * Ред от логически списък, таблица SYSLOGIC_LIST
 * </p>
 */
@Entity
@Table(name = "SYSLOGIC_LIST")
public class SyslogicListEntity extends TrackableEntity implements AuditExt {

	/** Serial Version UID */
	private static final long serialVersionUID = -6702093154174259683L;

	/**
	 * With allocationSize = 1 the provider asks SEQ_SYSLOGIC_LIST for every new id instead of
	 * reserving a block of ids in memory.
	 */
	@SequenceGenerator(name = "SyslogicList", sequenceName = "SEQ_SYSLOGIC_LIST", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SyslogicList")
	@Column(name = "ID")
	private Integer id;

	/**
	 * Key of the owning list; toSystemJournal links to it with the same object code that
	 * SyslogicListOpisEntity returns as its main object code.
	 */
	@Column(name = "CODE_LIST")
	private Integer codeList;

	/**
	 * classifField names the sibling field, codeClassifVod, that holds the classification this
	 * code belongs to.
	 */
	@JournalAttr(label = "codeVod", defaultText = "Водещo значение", classifField = "codeClassifVod")
	@Column(name = "CODE_VOD")
	private Integer codeVod;

	@JournalAttr(label = "codePod", defaultText = "Подчинено значение", classifField = "codeClassifPod")
	@Column(name = "CODE_POD")
	private Integer codePod;

	@JournalAttr(label = "dateOt", defaultText = "Начална дата")
	@Temporal(TemporalType.DATE)
	@Column(name = "DATE_OT")
	private Date dateOt;

	@JournalAttr(label = "dateDo", defaultText = "Начална дата")
	@Temporal(TemporalType.DATE)
	@Column(name = "DATE_DO")
	private Date dateDo;

	/**
	 * Not persisted; unless set before printObject, codeVod is printed as a bare number instead of
	 * decoded text.
	 */
	@Transient
	private Integer codeClassifVod;

	@Transient
	private Integer codeClassifPod;

	public SyslogicListEntity() {
		super();
	}

	/**
	 * Fills every persisted field; the transient classification codes stay null until their
	 * setters are called.
	 */
	public SyslogicListEntity(Integer id, Integer codeList, Integer codeVod, Integer codePod, Date dateOt, Date dateDo) {

		super();
		this.id = id;
		this.codeList = codeList;
		this.codeVod = codeVod;
		this.codePod = codePod;
		this.dateOt = dateOt;
		this.dateDo = dateDo;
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
	 * @return the codeList
	 */
	public Integer getCodeList() {

		return codeList;
	}

	/**
	 * @return the codeMainObject
	 */
	@Override
	public Integer getCodeMainObject() {

		// Fixed object code under which every row of this table is journaled, whatever list it
		// belongs to.
		return SysConstants.CODE_ZNACHENIE_JOURNAL_LISTROW;
	}

	/**
	 * @return the codePod
	 */
	public Integer getCodePod() {

		return codePod;
	}

	/**
	 * @return the codeVod
	 */
	public Integer getCodeVod() {

		return codeVod;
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
	 * @return the id
	 */
	@Override
	public Integer getId() {

		return id;
	}

	/**
	 * Builds audit rows of {null, label, column name, value}. codeList is resolved to the list
	 * name, codeVod and codePod are decoded when their classifications are known, and the dates
	 * are formatted by DateUtils. The rows from the parent class follow these.
	 */
	@Override
	public List<Object[]> printObject(BaseSystemData sd, Integer lang, Date date) throws DbErrorException {

		List<Object[]> result = new ArrayList<>();

		result.add(new Object[] {null, "ИД Ред", "ID", id });
		result.add(new Object[] {null, "Логически списък", "CODE_LIST", sd.getNameList(codeList, lang) });
		// Decodes only when the classification is known; with codeClassifVod null, a code such as
		// 12 is shown as the plain value 12.
		result.add(new Object[] {null, "Значение водещо", "CODE_VOD", codeClassifVod != null ? sd.decodeItem(codeClassifVod, codeVod, lang, date) : codeVod });
		result.add(new Object[] {null, "Значение подчинено", "CODE_POD", codeClassifPod != null ? sd.decodeItem(codeClassifPod, codePod, lang, date) : codePod });
		result.add(new Object[] {null, "Дата от", "DATE_OT", DateUtils.printDate(dateOt) });
		result.add(new Object[] {null, "Дата до", "DATE_DO", DateUtils.printDate(dateDo) });

		// append the parent's printObject info
		result.addAll(super.printObject(sd, lang, date));

		return result;
	}

	/**
	 * @param codeClassifPod
	 *          the codeClassifPod to set
	 */
	public void setCodeClassifPod(Integer codeClassifPod) {

		this.codeClassifPod = codeClassifPod;
	}

	/**
	 * @param codeClassifVod
	 *          the codeClassifVod to set
	 */
	public void setCodeClassifVod(Integer codeClassifVod) {

		this.codeClassifVod = codeClassifVod;
	}

	/**
	 * @param codeList
	 *          the codeList to set
	 */
	public void setCodeList(Integer codeList) {

		this.codeList = codeList;
	}

	/**
	 * @param codePod
	 *          the codePod to set
	 */
	public void setCodePod(Integer codePod) {

		this.codePod = codePod;
	}

	/**
	 * @param codeVod
	 *          the codeVod to set
	 */
	public void setCodeVod(Integer codeVod) {

		this.codeVod = codeVod;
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
	 * @param id
	 *          the id to set
	 */
	public void setId(Integer id) {

		this.id = id;
	}

	/**
	 * The entry is keyed by this row's object code, id and the parent's getIdentInfo. Joined
	 * object 1 is the owning list, given by codeList under the list object code.
	 */
	@Override
	public SystemJournal toSystemJournal() throws DbErrorException {

		SystemJournal journal = new SystemJournal(getCodeMainObject(), getId(), getIdentInfo());
		journal.setJoinedCodeObject1(SysConstants.CODE_ZNACHENIE_JOURNAL_LIST);
		journal.setJoinedIdObject1(codeList);
		return journal;
	}

}
