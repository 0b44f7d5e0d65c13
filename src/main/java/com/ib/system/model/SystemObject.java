/*
 * Holds one object row read from a JDBC ResultSet by the package-private constructor. CODE and
 * OBJECT_TYPE come through getInt, so SQL NULL reads as 0, while the string columns keep null.
 * With no other constructor and no setters, every field stays as read, and toString lists all
 * seven fields.
 */
package com.ib.system.model;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SystemObject implements Serializable {
	private static final long serialVersionUID = -5221008809086899871L;

	private String tableName;

	private int code;

	private int objectType;

	private String sysname;

	private String tekst;

	private String addCondition;

	private String pkColName;


	/**
	 * Конструктор, който "строи" обекта от ResultSet
	 */
	/* package */ SystemObject(ResultSet rs) throws SQLException {
		// A column named here that the ResultSet lacks makes the getter throw SQLException, so
		// construction fails rather than leaving a field unset.
		code = rs.getInt("CODE");
		objectType = rs.getInt("OBJECT_TYPE");
		sysname = rs.getString("SYSNAME");
		tekst = rs.getString("TEKST");
		tableName = rs.getString("TABLE_NAME");
		addCondition = rs.getString("ADD_CONDITION");
		pkColName = rs.getString("PK_COL_NAME");
	}

	public String getAddCondition() {
		return addCondition;
	}

	public int getCode() {
		return code;
	}

	public int getObjectType() {
		return objectType;
	}

	public String getPkColName() {
		return pkColName;
	}

	public String getSysname() {
		return sysname;
	}
	public String getTableName() {
		return tableName;
	}

	public String getTekst() {
		return tekst;
	}

	@Override
	public String toString() {
		return "SystemObject [tableName=" + tableName + ", code=" + code + ", objectType=" + objectType + ", sysname=" + sysname
				+ ", tekst=" + tekst + ", addCondition=" + addCondition + ", pkColName=" + pkColName + "]";
	}

}
