package com.ib.system;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Тестова база H2 в паметта, създадена от схемата, която се доставя с библиотеката
 * (db/schema.sql). Настройките на връзката са на извикващия: тук - системни свойства.
 */
public final class TestDb {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes.
	 * Without it, every exec would open a new, empty database.
	 */
	public static final String URL = "jdbc:h2:mem:ib;DB_CLOSE_DELAY=-1";

	private static boolean inited;

	private TestDb() {
	}

	/** Създава базата веднъж за JVM и насочва JPA към нея. */
	public static synchronized void init() {
		// The flag and synchronized make sure the schema script runs only once per JVM, even when
		// several test classes call init.
		if (inited) {
			return;
		}
		// The tables are created before the JPA properties are set, so they exist when the first
		// persistence unit opens.
		exec("RUNSCRIPT FROM 'classpath:db/schema.sql'");
		System.setProperty("javax.persistence.jdbc.driver", "org.h2.Driver");
		System.setProperty("javax.persistence.jdbc.url", URL);
		// потребителя Hibernate чете от системните свойства само под своите имена (javax.persistence.jdbc.user не се взима)
		System.setProperty("hibernate.connection.username", "sa");
		System.setProperty("hibernate.connection.password", "");
		System.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
		System.setProperty("db.vendor.name", "H2");
		inited = true;
	}

	/** Изпълнява SQL оператори направо през JDBC (auto-commit). */
	public static void exec(String... sql) {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement st = c.createStatement()) {
			for (String s : sql) {
				st.execute(s);
			}
		} catch (SQLException e) {
			// SQL errors are wrapped as unchecked, so @BeforeAll methods need no throws clause and
			// still fail loudly.
			throw new IllegalStateException(e);
		}
	}
}
