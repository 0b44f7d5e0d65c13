/*
 * Checks message formatting from a class-based resource bundle, the Informix dialect's CHAR
 * mapping, the in-memory user activity map, access checks on user data and on the principal that
 * wraps it, and the default user model. Only the last test touches the database, through
 * TestDb.init and plain JDBC.
 */
package com.ib.system;

import static org.junit.jupiter.api.Assertions.*;

import com.ib.system.exceptions.BaseException;
import com.ib.system.useractivity.UserActivityData;
import com.ib.system.useractivity.UserActivityMap;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Съобщения, активност на потребителите, достъп и модел на потребителя, сесийният principal. */
class UserAndMessagesTest {

	/** Bundle като клас: BaseException.formMessage го намира по име. */
	public static class Msgs extends ListResourceBundle {
		/**
		 * formMessage fills {0} and {1} in the same order as the extra arguments it is given.
		 */
		@Override
		protected Object[][] getContents() {
			// One key has placeholders and one has none, to cover both paths.
			return new Object[][] { { "found.params", "Обект {0} с код {1}" }, { "found.plain", "Няма данни" } };
		}
	}

	@Test
	void formMessage() {
		String bundle = Msgs.class.getName();
		// "X" and "1000" fill {0} and {1} in that order.
		assertEquals("Обект X с код 1000", BaseException.formMessage(bundle, SysConstants.LOCALE_BG, "found.params", "X", "1000"));
		assertEquals("Няма данни", BaseException.formMessage(bundle, Locale.ENGLISH, "found.plain"));
		// A missing key does not throw; the result is text that names the key.
		assertEquals("Key found.none not found", BaseException.formMessage(bundle, Locale.ENGLISH, "found.none"));
	}

	@Test
	void informixDialectReadsCharAsString() {
		InformixIBDialect dialect = new InformixIBDialect();
		// Both length 1 and length 5 map to "string".
		assertEquals("string", dialect.getHibernateTypeName(java.sql.Types.CHAR, 1, 0, 0));
		assertEquals("string", dialect.getHibernateTypeName(java.sql.Types.CHAR, 5, 0, 0));
	}

	@Test
	void userActivityMap() {
		UserActivityMap map = new UserActivityMap();
		// Three sessions from two IPs, so 2 IPs and 3 sessions are counted.
		map.add(new UserActivityData(1000, "10.0.0.1", "s1", "Firefox", "Linux"));
		map.add(new UserActivityData(1001, "10.0.0.1", "s2", "Chrome", "Linux"));
		map.add(new UserActivityData(1000, "10.0.0.2", "s3", "Edge", "Windows"));
		assertEquals(2, map.getCountIP());
		assertEquals(3, map.getCountSession());

		// 1000 е влязъл и от друго IP
		assertEquals("s3", map.check("10.0.0.1", 1000).getSessionId());
		// User 1001 has only s2, which is on the asked IP, so there is nothing to report.
		assertNull(map.check("10.0.0.1", 1001));

		// The rename has to take effect first, or removing by "s3new" would find nothing.
		map.changeSessionId("s3", "s3new");
		map.removeBySessionId("s3new");
		assertNull(map.check("10.0.0.1", 1000));
		assertEquals(1, map.getCountIP()); // празното множество на IP-то се маха

		// Removing the IP drops both s1 and s2, its remaining sessions.
		map.removeByIP("10.0.0.1");
		assertEquals(0, map.getCountSession());
		assertTrue(map.getAsList().isEmpty());
	}

	/**
	 * Anonymous subclass with its own serialVersionUID; the access map is set after construction.
	 */
	static BaseUserData user(Map<Integer, Map<Integer, Boolean>> access) {
		BaseUserData ud = new BaseUserData(1000, "found.user1000", "Иван Иванов") {
			private static final long serialVersionUID = 1L;
		};
		ud.setAccessValues(access);
		return ud;
	}

	@Test
	void hasAccessAndUserModel() throws Exception {
		Map<Integer, Map<Integer, Boolean>> access = new HashMap<>();
		access.put(1000, Map.of(1, true, 2, false));
		BaseUserData ud = user(access);
		assertTrue(ud.hasAccess(1000, 1));
		assertFalse(ud.hasAccess(1000, 2));
		// A missing permission code, a missing object code, a null key and an empty map all give
		// false rather than an exception.
		assertFalse(ud.hasAccess(1000, 3));
		assertFalse(ud.hasAccess(1001, 1));
		assertFalse(ud.hasAccess(null, 1));
		assertFalse(user(new HashMap<>()).hasAccess(1000, 1));

		// сесийният principal носи данните и проверява достъпа през тях
		IBUserPrincipal p = new IBUserPrincipal(ud);
		assertEquals("found.user1000", p.getName());
		assertSame(ud, p.getUserData());
		assertTrue(p.hasAccess(1000, 1));
		assertFalse(p.hasAccess(1000, 2));

		// моделът по подразбиране е този на основния persistence-unit в MODEL_AIS
		TestDb.init();
		try (Connection c = DriverManager.getConnection(TestDb.URL, "sa", "")) {
			// If no 'hibernate' row exists one is seeded; the expected value is re-read with the
			// same query, so the assert holds either way.
			ResultSet rs = c.createStatement().executeQuery("select min(AIS_ID) from MODEL_AIS where UNIT_NAME = 'hibernate'");
			rs.next();
			if (rs.getObject(1) == null) {
				TestDb.exec("INSERT INTO MODEL_AIS (AIS_ID, SYSNAME, UNIT_NAME) VALUES (1000, 'found1000', 'hibernate')");
			}
			rs = c.createStatement().executeQuery("select min(AIS_ID) from MODEL_AIS where UNIT_NAME = 'hibernate'");
			rs.next();
			assertEquals(rs.getInt(1), ud.getUserModel());
		}
	}
}
