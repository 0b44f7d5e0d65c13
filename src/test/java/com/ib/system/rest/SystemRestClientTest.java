/*
 * Runs the REST paths of FilesDAO, SystemDataSynchronizer and SystemRestClient against
 * SystemRestStub, an HTTP server started on a free local port whose address is published as a
 * system property under REST_URL_KEY. Tests check the calls' effects with direct JDBC counts on
 * the test database. failuresAreRestClientException changes that property and restores it
 * afterwards.
 */
package com.ib.system.rest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ib.stubs.rest.SystemRestStub;
import com.ib.system.ActiveUser;
import com.ib.system.BaseSystemData;
import com.ib.system.SystemDataSynchronizer;
import com.ib.system.TestDb;
import com.ib.system.db.dao.FilesDAO;
import com.ib.system.db.dto.Files;
import com.ib.system.db.dto.SystemJournal;
import com.ib.system.exceptions.RestClientException;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** REST клиентът на back end-а срещу заместителя му (stubs/) на localhost. */
class SystemRestClientTest {

	/**
	 * One stub for the whole class, started in start and stopped in stop.
	 */
	private static HttpServer server;

	/**
	 * DAO acting as user 5000.
	 */
	private final FilesDAO dao = new FilesDAO(ActiveUser.of(5000));

	@BeforeAll
	static void start() throws Exception {
		TestDb.init();
		// Port 0 lets the system choose a free port, read back on the next line.
		server = SystemRestStub.start(0);
		// The trailing slash lets relative paths such as "system/none" be appended to it.
		System.setProperty(SystemRestClient.REST_URL_KEY, "http://localhost:" + server.getAddress().getPort() + "/");
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	/**
	 * Expects a query that returns one row with one number, such as a count.
	 */
	private static int count(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(TestDb.URL, "sa", ""); ResultSet rs = c.createStatement().executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void fileSavedListedReadDeleted() throws Exception {
		byte[] content = "съдържание".getBytes(StandardCharsets.UTF_8);
		Files f = new Files();
		f.setFilename("rest5000.txt");
		f.setContentType("text/plain");
		f.setContent(content);

		// Links the file to object id 5001 with object code 5002; the join below checks both the
		// FILES row and its FILE_OBJECTS link.
		Files saved = dao.saveFileObjectRest(f, 5001, 5002);
		assertNotNull(saved.getFileObjectId());
		assertEquals(1, count("select count(*) from FILES f join FILE_OBJECTS o on o.FILE_ID = f.FILE_ID where f.FILE_ID = "
			+ saved.getId() + " and o.OBJECT_ID = 5001 and o.OBJECT_CODE = 5002 and f.FILENAME = 'rest5000.txt'"));

		List<Files> list = dao.selectByFileObjectRest(5001, 5002);
		assertEquals(1, list.size());
		assertEquals(saved.getId(), list.get(0).getId());

		// Content must come back byte for byte.
		assertArrayEquals(content, dao.findByIdRest(saved.getId()).getContent());

		// Deleting must remove both the FILES row and its link, after which findByIdRest gives
		// null.
		dao.deleteFileObjectRest(list.get(0));
		assertEquals(0, count("select count(*) from FILES where FILE_ID = " + saved.getId()));
		assertEquals(0, count("select count(*) from FILE_OBJECTS where OBJECT_ID = 5001"));
		assertNull(dao.findByIdRest(saved.getId()));
	}

	@Test
	void journalSaved() throws Exception {
		dao.saveAuditRest(new SystemJournal(5000, 1, 5003, 5004, "rest-journal-5004", null));
		assertEquals(1, count("select count(*) from SYSTEM_JOURNAL where ID_USER = 5000 and CODE_OBJECT = 5003 and ID_OBJECT = 5004"));
	}

	@Test
	void synchronizerRestModeReloadsChangedClassif() throws Exception {
		TestDb.exec("insert into SYSCLASSIF_MULTILANG (TEKST_KEY, LANG, TEKST) values (5001, 1, 'rest-old')",
			"insert into SYSTEM_CLASSIF (ID, CODE_CLASSIF, CODE, TEKST_KEY, DATE_REG) values (5001, 5001, 1, 5001, TIMESTAMP '2020-01-01 00:00:00')");
		BaseSystemData sd = new BaseSystemData();
		assertEquals("rest-old", sd.decodeItem(5001, 1, 1, null));

		TestDb.exec("update SYSCLASSIF_MULTILANG set TEKST = 'rest-new' where TEKST_KEY = 5001",
			"update SYSTEM_CLASSIF set DATE_LAST_MOD = CURRENT_TIMESTAMP where ID = 5001");
		SystemDataSynchronizer sync = new SystemDataSynchronizer(sd, 3600L, false);
		try {
			// run is called directly for a single pass; stopIt in finally stops it even if the
			// pass fails.
			sync.run();
		} finally {
			sync.stopIt();
		}
		assertEquals("rest-new", sd.decodeItem(5001, 1, 1, null));
	}

	@Test
	void failuresAreRestClientException() throws Exception {
		// грешка в услугата (несъществуващ път)
		RestClientException e = assertThrows(RestClientException.class, () -> SystemRestClient.getInstance().getBinary("system/none"));
		// An unknown path makes the stub fail, and the client is expected to report the 500 status
		// in its message.
		assertTrue(e.getMessage().contains("500"), e.getMessage());

		// спряна услуга
		HttpServer stopped = SystemRestStub.start(0);
		String url = System.getProperty(SystemRestClient.REST_URL_KEY);
		System.setProperty(SystemRestClient.REST_URL_KEY, "http://localhost:" + stopped.getAddress().getPort() + "/");
		stopped.stop(0);
		try {
			assertThrows(RestClientException.class, () -> dao.selectByFileObjectRest(5001, 5002));
		} finally {
			// Restored so later tests reach the live stub again.
			System.setProperty(SystemRestClient.REST_URL_KEY, url);
		}
	}
}
