/*
 * Stores the audit columns of a JPA mapped superclass: which user registered an entity and when,
 * and which user last changed it and when. The setters come from PersistentEntity and fill these
 * fields, and printObject turns them into printable rows for a journal.
 */
package com.ib.system.db;

import com.ib.system.BaseSystemData;
import com.ib.system.SysConstants;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class TrackableEntity implements PersistentEntity {

	private static final long serialVersionUID = -8626605491788322013L;

	/** кой потребител е регистрирал обекта */
	@Column(name = "USER_REG")
	private Integer userReg;

	/** кога е регистриран обекта */
	@Column(name = "DATE_REG")
	private Date dateReg;

	/** кой потребител последно е модифицирал обекта */
	@Column(name = "USER_LAST_MOD")
	private Integer userLastMod;

	/** кога обектът е модифициран за последно */
	@Column(name = "DATE_LAST_MOD")
	private Date dateLastMod;

	public TrackableEntity() {

	}

	/**
	 * Copies all four audit fields by reference, so the copy and the source share the same Date
	 * objects.
	 */
	public TrackableEntity(TrackableEntity e) {
		this.userReg = e.userReg;
		this.userLastMod = e.userLastMod;
		this.dateReg = e.dateReg;
		this.dateLastMod = e.dateLastMod;
	}

	public Date getDateLastMod() {
		return dateLastMod;
	}

	public Date getDateReg() {
		return dateReg;
	}

	public Integer getUserLastMod() {
		return userLastMod;
	}

	public Integer getUserReg() {
		return userReg;
	}

	/**
	 * Each row holds four values: null, a Bulgarian label, the column name and the printed value.
	 * User codes are decoded through the users classification for the given language and date.
	 */
	@Override
	public List<Object[]> printObject(BaseSystemData sd, Integer lang, Date date) throws DbErrorException {

		List<Object[]> result = new ArrayList<>();

		result.add(new Object[] { null, "Потребител създал", "USER_REG",
				sd.decodeItem(SysConstants.CODE_CLASSIF_USERS, this.userReg, lang, date) });

		result.add(new Object[] { null, "Дата на създаване", "DATE_REG", DateUtils.printDateFull(this.dateReg) });

		// The last-modification rows are added only when both the user and the date are set. An
		// entity that was never modified gives just two rows.
		if (this.userLastMod != null && this.dateLastMod != null) {

			result.add(new Object[] { null, "Потребител последно променил", "USER_LAST_MOD",
					sd.decodeItem(SysConstants.CODE_CLASSIF_USERS, this.userLastMod, lang, date) });

			result.add(new Object[] { null, "Дата на последна промяна", "DATE_LAST_MOD",
					DateUtils.printDateFull(this.dateLastMod) });
		}
		return result;
	}

	@Override
	public void setDateLastMod(Date date) {
		this.dateLastMod = date;
	}

	@Override
	public void setDateReg(Date date) {
		this.dateReg = date;
	}

	@Override
	public void setUserLastMod(Integer user) {
		this.userLastMod = user;
	}

	@Override
	public void setUserReg(Integer user) {
		this.userReg = user;
	}

}
