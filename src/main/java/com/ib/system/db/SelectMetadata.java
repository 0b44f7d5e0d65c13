/*
 * Carries a selection query as data: the SQL text, a separate SQL for counting records, and named
 * parameter values, with buildQuery left to subclasses that assemble these.
 */
package com.ib.system.db;

import java.io.Serializable;
import java.util.Map;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Описание на заявка за селекция: SQL, SQL за броя записи и параметри.
 */
public class SelectMetadata implements Serializable {

	private static final long serialVersionUID = -5970130378412765275L;

	/**
	 * Marked XmlTransient, so parameter values are left out of XML binding while sql and sqlCount
	 * stay in.
	 */
	@XmlTransient
	private Map<String, Object> sqlParameters;

	private String sql;
	private String sqlCount;

	public SelectMetadata() {
		super();
	}

	/**
	 * Не е реализиран в базовия клас.
	 */
	public void buildQuery() {
		// The base class always throws here, so a subclass must override this to fill sql,
		// sqlCount and the parameters.
		throw new UnsupportedOperationException("Build queries is not implemented.");
	}

	public String getSql() {
		return sql;
	}

	public String getSqlCount() {
		return sqlCount;
	}

	@XmlTransient
	public Map<String, Object> getSqlParameters() {
		return sqlParameters;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public void setSqlCount(String sqlCount) {
		this.sqlCount = sqlCount;
	}

	public void setSqlParameters(Map<String, Object> sqlParameters) {
		this.sqlParameters = sqlParameters;
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("SelectMetadata [sqlParameters=");
		sb.append(sqlParameters);
		sb.append(", sql=");
		sb.append(sql);
		sb.append(", sqlCount=");
		sb.append(sqlCount);
		sb.append("]");

		return sb.toString();
	}
}
