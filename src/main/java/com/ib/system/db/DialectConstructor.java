package com.ib.system.db;

/**
 * Части от SQL, които се пишат различно според базата данни (името на доставчика идва от JPA#getDbVendorName()).
 */
public final class DialectConstructor {

	private DialectConstructor() {
	}

	/**
	 * @return подниз на израза от позиция start (от 1) с дължина len
	 */
	public static String convertSQLSubstring(String vendor, String expr, int start, int len) {
		String v = vendor == null ? "" : vendor.toUpperCase();
		if (v.equals("ORACLE") || v.startsWith("INFORMIX")) {
			return "SUBSTR(" + expr + ", " + start + ", " + len + ")";
		}
		// H2, POSTGRESQL, SQLSERVER и др.
		return "SUBSTRING(" + expr + ", " + start + ", " + len + ")";
	}

	/**
	 * @return изразът без водещи и крайни интервали
	 */
	public static String trim(String vendor, String expr) {
		String v = vendor == null ? "" : vendor.toUpperCase();
		if (v.equals("SQLSERVER") || v.equals("MSSQL")) {
			return "LTRIM(RTRIM(" + expr + "))";
		}
		return "TRIM(" + expr + ")";
	}
}
