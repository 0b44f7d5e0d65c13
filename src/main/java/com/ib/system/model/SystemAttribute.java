/*
 * Holds one attribute row, read from a JDBC ResultSet by the package-private constructor, whose
 * column names fix what the caller's query must select; the public no-arg constructor leaves every
 * field at its default. The optional integer columns codeClassif, codeDecode, attrObject and
 * classifDataLevel pass through private setters that turn 0 into null, so callers test them for
 * null rather than 0. Because ResultSet.getInt returns 0 for SQL NULL, a stored 0 and a missing
 * value end up the same. After construction only tableName can change, through its public setter.
 */
package com.ib.system.model;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SystemAttribute implements Serializable {
	private static final long serialVersionUID = 7595819440821415455L;

	private int code;

	private int codeObject;

	private int attrType;

	private String sysname;

	private String tekst;

	private Integer codeClassif;

	private boolean active;

	private Integer attrObject;

	private String tableName;

	private String columnName;

	private String addCondition;

	private String valueFunc;

	private Integer classifDataLevel;

	private Integer codeDecode;

	/**
	 * Default constructor
	 */
	public SystemAttribute() {

	}

	/**
	 * Конструктор, който "строи" обекта от ResultSet
	 */
	/* package */ SystemAttribute(ResultSet rs) throws SQLException {
		// Every column named here must exist in the ResultSet, or getInt/getString throws
		// SQLException.
		code = rs.getInt("CODE");
		codeObject = rs.getInt("CODE_OBJECT");
		attrType = rs.getInt("ATTR_TYPE");
		sysname = rs.getString("SYSNAME");
		tekst = rs.getString("TEKST");
		// getInt gives 0 for SQL NULL, and the setter maps that 0 to null; for example,
		// CODE_CLASSIF holding NULL or 0 leaves codeClassif == null.
		setCodeClassif(rs.getInt("CODE_CLASSIF"));
		setCodeDecode(rs.getInt("CODE_DECODE"));
		active = rs.getBoolean("ACTIVE");

		setAttrObject(rs.getInt("ATTR_OBJECT"));

		tableName = rs.getString("TABLE_NAME");
		columnName = rs.getString("COLUMN_NAME");
		addCondition = rs.getString("ADD_CONDITION");

		setClassifDataLevel(rs.getInt("CLASSIF_DATA_LEVEL"));

		valueFunc = rs.getString("VALUE_FUNC");
	}

	public String getAddCondition() {
		return addCondition;
	}

	public Integer getAttrObject() {
		return attrObject;
	}

	public int getAttrType() {
		return attrType;
	}

	public Integer getClassifDataLevel() {
		return classifDataLevel;
	}

	public int getCode() {
		return code;
	}

	public Integer getCodeClassif() {
		return codeClassif;
	}

	public Integer getCodeDecode() {
		return codeDecode;
	}

	public int getCodeObject() {
		return codeObject;
	}

	public String getColumnName() {
		return columnName;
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

	public String getValueFunc() {
		return valueFunc;
	}

	public boolean isActive() {
		return active;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	@Override
	public String toString() {
		return "SystemAttribute [code=" + code + ", codeObject=" + codeObject + ", attrType=" + attrType + ", sysname=" + sysname + ", tekst="
				+ tekst + ", codeClassif=" + codeClassif + ", active=" + active + ", attrObject=" + attrObject + ", tableName=" + tableName
				+ ", columnName=" + columnName + ", addCondition=" + addCondition + ", valueFunc=" + valueFunc
				+ ", classifDataLevel=" + classifDataLevel + ", codeDecode=" + codeDecode + "]";
	}

	private void setAttrObject(int attrObject) {
		this.attrObject = (attrObject == 0) ? null : attrObject;
	}

	private void setClassifDataLevel(int classifDataLevel) {
		this.classifDataLevel = (classifDataLevel == 0) ? null : classifDataLevel;
	}

	private void setCodeClassif(int codeClassif) {
		this.codeClassif = (codeClassif == 0) ? null : codeClassif;
	}

	/**
	 * Unlike the other setters this one takes an Integer, so the int from getInt is boxed here and
	 * unboxed again for the 0 check.
	 */
	private void setCodeDecode(Integer codeDecode) {
		this.codeDecode = (codeDecode == 0) ? null : codeDecode;
	}

}
