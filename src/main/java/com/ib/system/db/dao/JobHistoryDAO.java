/*
 * Builds, without running it, a native search over scheduler run history in JOB_HISTORY, returning
 * a SelectMetadata that holds the row SQL, a matching count SQL and the named parameters. Each
 * non-null filter adds a case-insensitive substring match on a trimmed key column, joined with
 * "where" for the first and "and" after.
 */
package com.ib.system.db.dao;

import com.ib.system.ActiveUser;
import com.ib.system.db.AbstractDAO;
import com.ib.system.db.DialectConstructor;
import com.ib.system.db.JPA;
import com.ib.system.db.SelectMetadata;
import com.ib.system.db.dto.JobHistory;
import com.ib.system.utils.SearchUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Class : com.ib.system.db.dao.JobHistoryDAO. Клас за управление на изпълненото от планировчика.
 * 
 */
public class JobHistoryDAO extends AbstractDAO<JobHistory> { // NOSONAR

	/**
	 * Конструктор
	 * 
	 * @param user - активния потребител
	 */
	public JobHistoryDAO(ActiveUser user) {
		super(JobHistory.class, user);
	}

	/**
	 * Подготвя заявка за изпълнени задачи по име на ресурс, тригер и задача.
	 * 
	 * @return SELECT metadata за заявката
	 */
	public SelectMetadata findAllByTriggerAndJobKeys(String resourceName, String triggerKey, String jobKey) {

		String dialect = JPA.getUtil(getUnitName()).getDbVendorName();
		// With no vendor name, "SQLServer" is used so that DialectConstructor.trim still gets a
		// dialect.
		if (dialect == null) {
			dialect = "SQLServer";
		}

		Map<String, Object> params = new HashMap<String, Object>();
		StringBuilder select = new StringBuilder();
		StringBuilder where = new StringBuilder();
		boolean conditions = false;

		// търсене по параметрите от формата
		select.append("SELECT jb.TRIG_KEYNAME, jb.JOB_KEYNAME, jb.START_TIME, jb.END_TIME, jb.STATUS, jb.COMMENTS, jb.EXCEPTIONS FROM JOB_HISTORY as jb");
		
		where.append(" ");
		// The resource name is trimmed and upper-cased, and a blank value adds no filter; it
		// matches JOB_KEYNAME, the same column as jobKey.
		String rn = SearchUtils.trimToNULL_Upper(resourceName);
		if (rn != null) {
			where.append(" where upper(" + DialectConstructor.trim(dialect, "jb.JOB_KEYNAME") + ") like :resourceName ");
			params.put("resourceName", "%" + rn + "%");
			conditions = true;
		}
		if (triggerKey != null) {
			where.append((conditions) ? " and " : " where ");
			where.append(" upper(" + DialectConstructor.trim(dialect, "jb.TRIG_KEYNAME") + ") like :triggerKey ");
			// triggerKey is only upper-cased, not trimmed: "abc" becomes "%ABC%", and an empty
			// string still adds a filter that matches every row.
			params.put("triggerKey", "%" + triggerKey.toUpperCase() + "%");
			conditions = true;
		}
		if (jobKey != null) {
			where.append((conditions) ? " and " : " where ");
			where.append(" upper(" + DialectConstructor.trim(dialect, "jb.JOB_KEYNAME") + ") like :jobKey ");
			params.put("jobKey", "%" + jobKey.toUpperCase() + "%");
		}

		// Подготовка данните за заявката
		SelectMetadata smd = new SelectMetadata();
		smd.setSql(select.toString() + where.toString());
		// The count query reuses the same where text, so both queries need the same params map.
		smd.setSqlCount(" select count(distinct jb.ID) from JOB_HISTORY jb " + where.toString());
		smd.setSqlParameters(params);
		return smd;
	}
}
