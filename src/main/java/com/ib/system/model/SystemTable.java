/*
 * Holds a table row read from a ResultSet by the package-private constructor: the table name and
 * four column-name strings, each null where the row holds SQL NULL. Nothing changes these values
 * afterwards. Unlike the other model classes here, it does not implement Serializable.
 */
package com.ib.system.model;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SystemTable {

	private String tableName;

	private String pkColName;

	private String dateOtColName;

	private String dateDoColName;

	private String langColName;


	/* package */ SystemTable(ResultSet rs) throws SQLException {
		tableName = rs.getString("TABLE_NAME");
		pkColName = rs.getString("PK_COL_NAME");
		dateOtColName = rs.getString("DATE_OT_COL_NAME");
		dateDoColName = rs.getString("DATE_DO_COL_NAME");
		langColName = rs.getString("LANG_COL_NAME");
	}

	public String getDateDoColName() {
		return dateDoColName;
	}

	public String getDateOtColName() {
		return dateOtColName;
	}

	public String getLangColName() {
		return langColName;
	}

	public String getPkColName() {
		return pkColName;
	}

	public String getTableName() {
		return tableName;
	}

	@Override
	public String toString() {
		return "SystemTable [tableName=" + tableName + ", pkColName=" + pkColName + ", dateOtColName=" + dateOtColName + ", dateDoColName="
				+ dateDoColName + ", langColName=" + langColName + "]";
	}

}
