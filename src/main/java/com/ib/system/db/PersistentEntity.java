/*
 * Contract for stored entities: implementors supply an id and a main-object code. The defaults
 * turn auditing on, return null identifying info and empty print rows, make the registration and
 * last-modification setters no-ops, and use the entity itself as its audit form, so an entity
 * overrides only what it tracks.
 */
package com.ib.system.db;

import com.ib.system.BaseSystemData;
import com.ib.system.exceptions.DbErrorException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public interface PersistentEntity extends Serializable {

	/**
	 * Код на основния обект
	 */
	Integer getCodeMainObject();

	public Object getId();

	/**
	 * Информация за идентификация на обекта
	 */
	default String getIdentInfo() throws DbErrorException {
		return null;
	}

	default boolean isAuditable() {
		return true;
	}

	/**
	 * Редове с описание на полетата на обекта за отпечатване.
	 */
	default List<Object[]> printObject(BaseSystemData system, Integer lang, Date date) throws DbErrorException {
		return new ArrayList<Object[]>();
	}

	default void setDateLastMod(Date date) {}

	default void setDateReg(Date date) {}

	default void setUserLastMod(Integer user) {}

	default void setUserReg(Integer user) {}

	default PersistentEntity toAuditSerializeObject(String unitName) {
		return this;
	}
}
