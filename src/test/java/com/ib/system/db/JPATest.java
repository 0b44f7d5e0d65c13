package com.ib.system.db;

import static org.junit.jupiter.api.Assertions.*;

import com.ib.system.ActiveUser;
import com.ib.system.SysConstants;
import com.ib.system.TestDb;
import com.ib.system.db.dao.JobHistoryDAO;
import com.ib.system.db.dao.SyslogicListOpisDAO;
import com.ib.system.db.dao.SystemOptionDAO;
import com.ib.system.db.dto.JobHistory;
import com.ib.system.db.dto.SyslogicListOpisEntity;
import com.ib.system.db.dto.SystemJournal;
import com.ib.system.db.dto.SystemOption;
import com.ib.system.utils.Multilang;
import com.ib.system.utils.Serializator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** JPA достъп, одитиран запис/изтриване и преводи (MultilangDAO) върху H2. */
class JPATest {

	static final ActiveUser USER = ActiveUser.of(2001);

	@BeforeAll
	static void init() {
		TestDb.init();
	}

	static List<?> sql(String q) {
		return JPA.getUtil().getEntityManager().createNativeQuery(q).getResultList();
	}

	@Test
	void connectionAndModelPersistenceFallback() throws Exception {
		assertNull(JPA.checkConnection(null));
		assertEquals("H2", JPA.getUtil().getDbVendorName());

		// недеклариран unit без редове в MODEL_PERSISTENCE - грешка, не изключение
		assertNotNull(JPA.checkConnection("db2999none"));

		// втора база, описана в MODEL_AIS/MODEL_PERSISTENCE
		String url2 = "jdbc:h2:mem:ibdb2;DB_CLOSE_DELAY=-1";
		try (Connection c = DriverManager.getConnection(url2, "sa", "")) {
			c.createStatement().execute("RUNSCRIPT FROM 'classpath:db/schema.sql'");
		}
		TestDb.exec("insert into MODEL_AIS (AIS_ID, SYSNAME, UNIT_NAME) values (2001, 'db2', 'remoteJournal')",
				"insert into MODEL_PERSISTENCE values (2001, 'javax.persistence.jdbc.url', '" + url2 + "')",
				"insert into MODEL_PERSISTENCE values (2001, 'db.vendor.name', 'H2')");

		assertNull(JPA.checkConnection("remoteJournal"));
		JPA remote = JPA.getUtil("remoteJournal");
		assertEquals("H2", remote.getDbVendorName());
		JobHistory h = new JobHistory();
		h.setJobKeyName("db-remote");
		remote.runInTransaction(() -> remote.getEntityManager().persist(h));
		try (Connection c = DriverManager.getConnection(url2, "sa", "")) {
			var rs = c.createStatement().executeQuery("select count(*) from JOB_HISTORY where JOB_KEYNAME = 'db-remote'");
			rs.next();
			assertEquals(1, rs.getInt(1));
		}
		assertEquals(0, sql("select ID from JOB_HISTORY where JOB_KEYNAME = 'db-remote'").size());

		JPA.shutdown("remoteJournal");
		assertNotSame(remote, JPA.getUtil("remoteJournal"));
		JPA.shutdown("remoteJournal");
	}
}
