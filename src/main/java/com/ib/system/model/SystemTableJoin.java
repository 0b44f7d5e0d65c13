/*
 * Describes one join between two tables read from a ResultSet row and renders it as the SQL
 * equality text alias.column = relAlias.relColumn. Aliases are not read from the row; callers may
 * set either one, and until then each side falls back to its table name. The aliases are mutable,
 * so a reused instance keeps the last ones set, and toString leaves them out.
 */
package com.ib.system.model;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SystemTableJoin implements Serializable {
	private static final long serialVersionUID = 3711365769112858488L;

	private String tableName;

	private String joinColumn;

	private String relTableName;

	private String relJoinColumn;

	private String tableAlias;

	private String relTableAlias;


	/**
	 * Конструктор, който "строи" обекта от ResultSet
	 */
	SystemTableJoin(ResultSet rs) throws SQLException {
		tableName = rs.getString("TABLE_NAME");
		joinColumn = rs.getString("JOIN_COLUMN");
		relTableName = rs.getString("REL_TABLE_NAME");
		relJoinColumn = rs.getString("REL_JOIN_COLUMN");
	}

	public String getJoinAsString() {
		// Example: TABLE_NAME A, JOIN_COLUMN ID, REL_TABLE_NAME B and REL_JOIN_COLUMN A_ID, with
		// tableAlias set to x and no relTableAlias, give "x.ID = B.A_ID".
		return getTableAlias() + "." + joinColumn + " = " + getRelTableAlias() + "." + relJoinColumn;
	}

	public String getJoinColumn() {
		return joinColumn;
	}

	public String getRelJoinColumn() {
		return relJoinColumn;
	}

	public String getRelTableAlias() {
		if (relTableAlias != null) {
			return relTableAlias;
		}
		// default value
		return relTableName;
	}

	public String getRelTableName() {
		return relTableName;
	}

	public String getTableAlias() {
		if (tableAlias != null) {
			return tableAlias;
		}
		// default value
		return tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setRelTableAlias(String relTableAlias) {
		this.relTableAlias = relTableAlias;
	}

	public void setTableAlias(String tableAlias) {
		this.tableAlias = tableAlias;
	}

	@Override
	public String toString() {
		return "SystemTableJoin [tableName=" + tableName + ", relTableName=" + relTableName + ", joinColumn=" + joinColumn
				+ ", relJoinColumn=" + relJoinColumn + "]";
	}

}
