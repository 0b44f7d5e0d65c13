package com.ib.system.db.dao;

import com.ib.system.db.JPA;
import com.ib.system.db.dto.SystemJournal;

import java.util.List;

import javax.persistence.Query;

public class JournalDAO {

	/**
	 * Връща всичкки записи от журнала, които са свързани с обекта определен чрез codeObject и ID на обекта
	 *
	 * @param docId
	 *            ID на обекта
	 * @param codeObject
	 *            тип на обекта - системом код на код номенклатура
	 * @return - всичкки записи
	 */
	public List<SystemJournal> getEvents(Integer docId, Integer codeObject) {

		String sql = "SELECT "//
				+ "    x "//
				+ "FROM " //
				+ "    SystemJournal x "//
				+ "WHERE "//
				+ "    ("//
				+ "        x.idObject=:DOC_ID "//
				+ "    AND x.codeObject = :CODE_OBJECT) "//
				+ "OR "//
				+ "    ("//
				+ "        x.joinedIdObject1=:DOC_ID "//
				+ "    AND x.joinedCodeObject1=:CODE_OBJECT) "//
				+ "OR "//
				+ "    ("//
				+ "        x.joinedIdObject2=:DOC_ID " //
				+ "    AND x.joinedCodeObject2=:CODE_OBJECT) "//
				+ "ORDER BY  "//
				+ "     id ASC";

		Query query = JPA.getUtil(null).getEntityManager().createQuery(sql);
		query.setParameter("DOC_ID", docId);
		query.setParameter("CODE_OBJECT", codeObject);
		return query.getResultList();
	}

	/**
	 * Връша запис от журнала по неговия ID
	 *
	 * @param id
	 *            на записа
	 * @return запис от журнала
	 */
	public SystemJournal FindByID(Integer id) {

		return JPA.getUtil(null).getEntityManager().find(SystemJournal.class, id);
	}

	/**
	 * Намира предишното събитие за обекта, при което е записан XML на обекта
	 *
	 * @param journalId -
	 *            журнал текущото събитие
	 * @param codeObject -
	 *            Код на обекта обект
	 * @param idObject -
	 *            ИД на обекта
	 * @return предишното събитие
	 */
	public SystemJournal findPreviousEvent(Integer journalId, Integer codeObject, Integer idObject) {

		String sql = "select x from SystemJournal x where x.id<:JOURNAL_ID " //
				+ "\t\tand x.idObject=:ID_OBJECT " //
				+ "\t\tand x.codeObject=:CODE_OBJECT " //
				+ "\t\tand x.objectXml is not null " //
				+ "\t\torder by x.id desc";

		Query query = JPA.getUtil(null).getEntityManager().createQuery(sql);
		query.setParameter("JOURNAL_ID", journalId);
		query.setParameter("ID_OBJECT", idObject);
		query.setParameter("CODE_OBJECT", codeObject);
		query.setMaxResults(1);
		return (SystemJournal) query.getSingleResult();
	}

}
