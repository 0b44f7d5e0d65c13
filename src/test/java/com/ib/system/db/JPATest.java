/*
 * Checks JPA connection handling, the per-unit JPA instances that are configured from MODEL_AIS
 * and MODEL_PERSISTENCE rows, and DAO behaviour on H2. Extra units point at separate in-memory
 * databases, and their instances are created on first getUtil, shared, and dropped by shutdown.
 * The remaining tests cover an audited delete and translations that are saved, changed and deleted
 * with their owning entity.
 */
package com.ib.system.db;

import static org.junit.jupiter.api.Assertions.*;

import com.ib.system.ActiveUser;
import com.ib.system.TestDb;
import com.ib.system.db.dao.SyslogicListOpisDAO;
import com.ib.system.db.dao.SystemOptionDAO;
import com.ib.system.db.dto.JobHistory;
import com.ib.system.db.dto.SyslogicListOpisEntity;
import com.ib.system.db.dto.SystemOption;
import com.ib.system.utils.Multilang;

import java.sql.DriverManager;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** JPA достъп, одитирано изтриване и преводи (MultilangDAO) върху H2. */
class JPATest {

	/**
	 * User 2001 tags the journal rows that auditedDelete queries.
	 */
	static final ActiveUser USER = ActiveUser.of(2001);

	@BeforeAll
	static void init() {
		TestDb.init();
	}

	/**
	 * Always runs through the default unit's EntityManager, never through a named unit.
	 */
	static List<?> sql(String q) {
		return JPA.getUtil().getEntityManager().createNativeQuery(q).getResultList();
	}

	@Test
	void connectionAndModelPersistenceFallback() throws Exception {
		// A null result means the connection works; a name that is not known gives a non-null
		// error value instead.
		assertNull(JPA.checkConnection(null));
		assertEquals("H2", JPA.getUtil().getDbVendorName());

		// недеклариран unit без редове в MODEL_PERSISTENCE - грешка, не изключение
		assertNotNull(JPA.checkConnection("db2999none"));

		// втора база, описана в MODEL_AIS/MODEL_PERSISTENCE
		String url2 = "jdbc:h2:mem:ibdb2;DB_CLOSE_DELAY=-1";
		// A separate in-memory database with the same schema; DB_CLOSE_DELAY=-1 keeps it alive
		// after this connection closes.
		try (var c = DriverManager.getConnection(url2, "sa", "")) {
			c.createStatement().execute("RUNSCRIPT FROM 'classpath:db/schema.sql'");
		}
		// Unit 'remoteDb2' is linked by AIS_ID 2001 to its URL and vendor, with no
		// persistence-unit declaration.
		TestDb.exec("insert into MODEL_AIS (AIS_ID, SYSNAME, UNIT_NAME) values (2001, 'db2', 'remoteDb2')",
				"insert into MODEL_PERSISTENCE values (2001, 'javax.persistence.jdbc.url', '" + url2 + "')",
				"insert into MODEL_PERSISTENCE values (2001, 'db.vendor.name', 'H2')");

		assertNull(JPA.checkConnection("remoteDb2"));
		JPA remote = JPA.getUtil("remoteDb2");
		assertEquals("H2", remote.getDbVendorName());
		JobHistory h = new JobHistory();
		h.setJobKeyName("db-remote");
		// The row is written through the remote unit, then found there but not in the default
		// database.
		remote.runInTransaction(() -> remote.getEntityManager().persist(h));
		String q = "select ID from JOB_HISTORY where JOB_KEYNAME = 'db-remote'";
		assertEquals(1, remote.getEntityManager().createNativeQuery(q).getResultList().size());
		assertEquals(0, sql(q).size());

		// After shutdown the next getUtil builds a new instance, which the second shutdown then
		// disposes of.
		JPA.shutdown("remoteDb2");
		assertNotSame(remote, JPA.getUtil("remoteDb2"));
		JPA.shutdown("remoteDb2");
	}

	/** Втори unit върху база PostgreSQL (имената на редиците - с малки букви), поискан от две нишки едновременно. */
	@Test
	void secondUnitOfOtherVendor() throws Exception {
		// The lowercase quoted sequence name matches the POSTGRESQL vendor set below.
		String url = "jdbc:h2:mem:ibpg;DB_CLOSE_DELAY=-1";
		try (var c = DriverManager.getConnection(url, "sa", "")) {
			c.createStatement().execute("create sequence \"seq_pg\"");
		}
		TestDb.exec("insert into MODEL_AIS (AIS_ID, SYSNAME, UNIT_NAME) values (2002, 'pg', 'pgDb')",
				"insert into MODEL_PERSISTENCE values (2002, 'javax.persistence.jdbc.url', '" + url + "')",
				"insert into MODEL_PERSISTENCE values (2002, 'db.vendor.name', 'POSTGRESQL')");

		// The barrier releases both threads at once, so they race on creating the unit; assertSame
		// shows that only one instance wins.
		CyclicBarrier start = new CyclicBarrier(2);
		Callable<JPA> get = () -> {
			start.await();
			return JPA.getUtil("pgDb");
		};
		ExecutorService pool = Executors.newFixedThreadPool(2);
		List<Future<JPA>> two = pool.invokeAll(List.of(get, get));
		pool.shutdown();
		assertSame(two.get(0).get(), two.get(1).get());

		AbstractDAO<JobHistory> dao = new AbstractDAO<>(JobHistory.class, "pgDb", USER) {
		};
		// The first value of a fresh H2 sequence is 1, which shows nextVal ran against the pgDb
		// database.
		assertEquals(1, dao.nextVal("seq_pg"));
		JPA.shutdown("pgDb");
	}

	/** Запис и журнал при запис: AuditJournalTest; тук - одитираното изтриване. */
	@Test
	void auditedDelete() throws Exception {
		SystemOptionDAO dao = new SystemOptionDAO(USER);
		SystemOption o = new SystemOption("db.audit", "v1", "db одит");
		JPA.getUtil().runInTransaction(() -> dao.save(o));
		JPA.getUtil().runInTransaction(() -> dao.deleteById(o.getId()));
		assertNull(dao.findById(o.getId()));
		// Action 3 and object code 12 pick out the delete record of this option, whose XML still
		// holds its label.
		List<?> xml = sql("select OBJECT_XML from SYSTEM_JOURNAL where CODE_ACTION = 3 and ID_USER = 2001 and CODE_OBJECT = 12 and ID_OBJECT = " + o.getId());
		assertTrue(xml.get(0).toString().contains("db.audit"));
	}

	@Test
	void translationsFollowTheirEntity() throws Exception {
		SyslogicListOpisDAO dao = new SyslogicListOpisDAO(USER);
		SyslogicListOpisEntity list = new SyslogicListOpisEntity();
		// Both translations start without a text key; saving gives them the entity's key.
		list.getTranslations().add(new Multilang(null, 1, "db списък", null));
		list.getTranslations().add(new Multilang(null, 2, "db list", "opi"));
		JPA.getUtil().runInTransaction(() -> dao.save(list));
		String keyRows = "select LANG, TEKST from SYSCLASSIF_MULTILANG where TEKST_KEY = " + list.getTekstKey() + " order by LANG";
		assertEquals(2, sql(keyRows).size());

		// The cache is closed so the entity is reloaded before its translations are changed.
		JPA.getUtil().closeConnection();
		SyslogicListOpisEntity loaded = dao.findById(list.getId());
		assertEquals(2, loaded.getTranslations().size());
		loaded.getTranslations().get(1).setTekst("db list 2");
		JPA.getUtil().runInTransaction(() -> dao.save(loaded));
		List<?> rows = sql(keyRows);
		assertEquals(2, rows.size());
		// Rows are sorted by LANG, so index 1 is language 2, the text that was changed.
		assertEquals("db list 2", ((Object[]) rows.get(1))[1]);

		// Deleting the entity must take its translation rows with it.
		JPA.getUtil().runInTransaction(() -> dao.delete(dao.findById(list.getId())));
		assertEquals(0, sql(keyRows).size());
	}
}
