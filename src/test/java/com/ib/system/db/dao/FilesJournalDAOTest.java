/*
 * Checks FilesDAO on the file lifecycle, JournalDAO reads and the job history search SQL, using
 * fixtures inserted once per class. The file test runs steps through ClassifDAOTest.tx, each a
 * separate transaction: save, export marking, content update, a second link, and deletes that
 * remove the file only when its last link is gone. Search objects produce SQL, count SQL and
 * parameters that the run helper executes directly.
 */
package com.ib.system.db.dao;

import static com.ib.system.db.dao.ClassifDAOTest.count;
import static com.ib.system.db.dao.ClassifDAOTest.tx;
import static org.junit.jupiter.api.Assertions.*;

import com.ib.system.ActiveUser;
import com.ib.system.TestDb;
import com.ib.system.db.JPA;
import com.ib.system.db.SelectMetadata;
import com.ib.system.db.dto.Files;
import com.ib.system.db.dto.SystemJournal;
import com.ib.system.search.JobHistorySearch;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Query;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Файлове, четене на журнала и търсене в историята на задачите върху H2. */
class FilesJournalDAOTest {

	/**
	 * User 2001 matches the ADM_USERS row, whose name appears in the export lock message.
	 */
	static final ActiveUser USER = ActiveUser.of(2001);

	@BeforeAll
	static void seed() {
		TestDb.init();
		// Journal rows 2001 to 2004 concern object 2001 of code 2001 either directly or through a
		// joined column, while 2005 concerns object 2002.
		TestDb.exec("insert into ADM_USERS (USER_ID, USERNAME, NAMES) values (2001, 'dbuser', 'DB Потребител')",
				"insert into SYSTEM_JOURNAL (ID, CODE_OBJECT, ID_OBJECT, IDENT_OBJECT, OBJECT_XML, JOINED_CODE_OBJECT1, JOINED_ID_OBJECT1,"
						+ " JOINED_CODE_OBJECT2, JOINED_ID_OBJECT2) values (2001, 2001, 2001, 'db1', '<x/>', null, null, null, null),"
						+ " (2002, 2002, 2009, 'db2', null, 2001, 2001, null, null), (2003, 2001, 2001, 'db3', null, null, null, null, null),"
						+ " (2004, 2002, 2009, 'db4', '<y/>', null, null, 2001, 2001), (2005, 2001, 2002, 'db5', '<z/>', null, null, null, null)",
				"insert into JOB_HISTORY (ID, JOB_KEYNAME, TRIG_KEYNAME, STATUS, START_TIME) values"
						+ " (2001, 'dbFileJob', 'dbTrigger1', 1, CURRENT_TIMESTAMP), (2002, 'dbOtherJob', 'dbTrigger2', 3, CURRENT_TIMESTAMP)");
	}

	/**
	 * Single-column rows are wrapped in Object[], so callers always index by column.
	 */
	static List<Object[]> run(SelectMetadata smd, boolean countOnly) {
		Query q = JPA.getUtil().getEntityManager().createNativeQuery(countOnly ? smd.getSqlCount() : smd.getSql());
		smd.getSqlParameters().forEach(q::setParameter);
		@SuppressWarnings("unchecked")
		List<Object> rows = q.getResultList();
		return rows.stream().map(r -> r instanceof Object[] ? (Object[]) r : new Object[] { r }).collect(Collectors.toList());
	}

	@Test
	void files() throws Exception {
		FilesDAO dao = new FilesDAO(USER);
		Files f = new Files();
		f.setFilename("db.txt");
		f.setContentType("text/plain");
		f.setContent("едно".getBytes());
		f.setOfficial(1);
		// The file is linked to object 2101 of code 2101, and the save is journalled under object
		// code 13 with action 1.
		tx(() -> dao.saveFileObject(f, 2101, 2101));
		assertEquals(1, count("select count(*) from SYSTEM_JOURNAL where CODE_OBJECT = 13 and CODE_ACTION = 1 and ID_OBJECT = " + f.getId()));

		assertEquals(f.getFileObjectId(), dao.findByIdMetaData(f.getId()).getFileObjectId());

		String[] marks = new String[2];
		// Array slots hold results because lambdas cannot assign locals; the first mark returns
		// null and sets the export GUID.
		tx(() -> marks[0] = dao.markFileForExport(f.getId(), "127.0.0.1"));
		assertNull(marks[0]);
		assertNotNull(dao.findById(f.getId()).getExportGuid());
		// A second mark on a file already marked returns a message naming the user instead of
		// marking again.
		tx(() -> marks[1] = dao.markFileForExport(f.getId(), "127.0.0.1"));
		assertTrue(marks[1].startsWith("Файлът се обработва от DB Потребител (dbuser) на "), marks[1]);

		// clear() makes the next read come from the database; the update is journalled as action
		// 10, joined to the owning object.
		tx(() -> dao.updateFileContent(f.getId(), "две".getBytes(), 1));
		JPA.getUtil().getEntityManager().clear();
		Files stored = dao.findById(f.getId());
		assertEquals("две", new String(stored.getContent()));
		assertEquals(1, stored.getSigned());
		assertEquals(1, count("select count(*) from SYSTEM_JOURNAL where CODE_ACTION = 10 and ID_OBJECT = " + f.getId()
				+ " and JOINED_ID_OBJECT1 = 2101 and JOINED_CODE_OBJECT1 = 2101"));

		// същият файл и към втори обект; данните на връзката и на файла се редактират поотделно
		tx(() -> dao.saveFileObject(f, 2102, 2101));
		Files second = dao.selectByFileObject(2102, 2101).get(0);
		second.setFileType(7);
		second.setFileInfo("db инфо");
		tx(() -> dao.updateFileObject(second, null));
		// The link data set above is kept, official stays 1 from the file, and the first link's
		// file type stays null.
		Files dop = dao.selectByFileObjectDop(2102, 2101).get(0);
		assertEquals(7, dop.getFileType());
		assertEquals(1, dop.getOfficial());
		assertEquals("db инфо", dop.getFileInfo());
		assertNull(dao.selectByFileObjectDop(2101, 2101).get(0).getFileType());
		assertEquals("db.txt", dao.findByIdMetaData(f.getId()).getFilename());

		// файл без връзка (fileObjectId null): останалите връзки го пазят
		tx(() -> dao.deleteFileObject(dao.findById(f.getId())));
		assertEquals(1, count("select count(*) from FILES where FILE_ID = " + f.getId()));

		// изтриване на връзка: файлът остава, докато друг обект го ползва
		tx(() -> dao.deleteFileObject(dao.selectByFileObject(2101, 2101).get(0)));
		assertTrue(dao.selectByFileObject(2101, 2101).isEmpty());
		assertEquals(1, count("select count(*) from FILES where FILE_ID = " + f.getId()));
		// Removing the last link removes the FILES row too.
		tx(() -> dao.deleteFileObject(second));
		assertEquals(0, count("select count(*) from FILES where FILE_ID = " + f.getId()));
	}

	@Test
	void journalReading() {
		JournalDAO dao = new JournalDAO();
		List<SystemJournal> events = dao.getEvents(2001, 2001);
		// Ordered by ID; 2002 and 2004 match through joined columns, and 2005 is a different
		// object.
		assertEquals(List.of(2001, 2002, 2003, 2004), events.stream().map(SystemJournal::getId).collect(Collectors.toList()));
		assertEquals("db2", dao.FindByID(2002).getIdentObject());
		// Of the earlier rows for this object, 2003 has no XML and 2004 matches only through a
		// joined column, so 2001 is returned.
		assertEquals(2001, dao.findPreviousEvent(2005, 2001, 2001).getId());
	}

	@Test
	void jobHistorySearch() {
		JobHistoryDAO dao = new JobHistoryDAO(USER);
		// Lowercase fragments match mixed-case names, and the first two columns are the trigger
		// and the job.
		List<Object[]> rows = run(dao.findAllByTriggerAndJobKeys(null, "dbtrigger", "dbfile"), false);
		assertEquals(List.of("dbTrigger1", "dbFileJob"), Arrays.asList(rows.get(0)).subList(0, 2));
		assertEquals(1, ((Number) run(dao.findAllByTriggerAndJobKeys(null, "dbtrigger", "dbfile"), true).get(0)[0]).intValue());
		// The spaces around "dbother" do not stop the match.
		rows = run(dao.findAllByTriggerAndJobKeys(" dbother ", null, null), false);
		assertEquals(List.of("dbTrigger2", "dbOtherJob"), Arrays.asList(rows.get(0)).subList(0, 2));
		assertEquals(1, ((Number) run(dao.findAllByTriggerAndJobKeys("dbother", "dbtrigger", null), true).get(0)[0]).intValue());

		JobHistorySearch search = new JobHistorySearch();
		search.setTrigKeyName("dbtrig");
		search.setStatus(3);
		// buildQuery must run before the SQL and parameters are read.
		search.buildQuery();
		rows = run(search, false);
		assertEquals(1, rows.size());
		// Status 3 leaves only job 2002.
		assertEquals(2002, ((Number) rows.get(0)[0]).intValue());
		assertEquals(1, ((Number) run(search, true).get(0)[0]).intValue());
	}
}
