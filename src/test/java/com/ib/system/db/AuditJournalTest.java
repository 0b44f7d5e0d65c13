/*
 * Checks the journal rows that AbstractDAO.saveAudit writes inside a transaction, reading the
 * newest row for a user and object code back through JPA. A system option is stored as XML and,
 * while the journal folder path is set, also copied to a file as a serialized SystemJournal. A
 * FileObject is stored only as serialized bytes. A third test runs DialectConstructor's per-vendor
 * SQL in H2.
 */
package com.ib.system.db;

import static org.junit.jupiter.api.Assertions.*;

import com.ib.system.ActiveUser;
import com.ib.system.SysConstants;
import com.ib.system.TestDb;
import com.ib.system.db.dao.SystemOptionDAO;
import com.ib.system.db.dto.FileObject;
import com.ib.system.db.dto.SystemJournal;
import com.ib.system.db.dto.SystemOption;
import com.ib.system.utils.Serializator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Журналът на AbstractDAO.saveAudit: XML за AuditExt, сериализиран обект иначе, копие във файл. */
class AuditJournalTest {

	/**
	 * User 1000 lets lastJournal tell this test's rows apart from those of other users.
	 */
	static final ActiveUser USER = ActiveUser.of(1000);

	@BeforeAll
	static void init() {
		TestDb.init();
	}

	/**
	 * Newest by id, limited to one row, so rows from earlier saves do not make getSingleResult
	 * fail.
	 */
	private static SystemJournal lastJournal(int idUser, int codeObject) {
		return (SystemJournal) JPA.getUtil().getEntityManager()
				.createQuery("from SystemJournal where idUser = :u and codeObject = :c order by id desc")
				.setParameter("u", idUser).setParameter("c", codeObject).setMaxResults(1).getSingleResult();
	}

	@Test
	void auditExtEntityGoesAsXmlAndCopyToFolder(@TempDir Path dir) throws Exception {
		SystemOption opt = new SystemOption("found.audit.1000", "стойност-1000", "одит");
		// This is a global static, so it is reset in finally to stop other saves from writing
		// files.
		SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH = dir.toString() + "/";
		try {
			JPA.getUtil().runInTransaction(() -> new SystemOptionDAO(USER).save(opt));
		} finally {
			SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH = null;
		}
		SystemJournal j = lastJournal(1000, opt.getCodeMainObject());
		// The connection is closed only after the journal row has been read.
		JPA.getUtil().closeConnection();
		// Action 1 is what a save records for a new option.
		assertEquals(1, j.getCodeAction());
		assertNull(j.getObjectContent());
		assertTrue(j.getObjectXml().contains("стойност-1000"), j.getObjectXml());
		assertTrue(j.getObjectXml().contains("found.audit.1000"), j.getObjectXml());

		// The copy file is named "id_" plus the journal ID and holds a serialized SystemJournal
		// equal to the stored row.
		byte[] file = Files.readAllBytes(dir.resolve("id_" + j.getId()));
		SystemJournal copy = (SystemJournal) Serializator.deSerializeFromBArray(file);
		assertEquals(j.getId(), copy.getId());
		assertEquals(j.getObjectXml(), copy.getObjectXml());
	}

	@Test
	void otherEntityGoesSerialized() throws Exception {
		FileObject fo = new FileObject(1001, 1002);
		fo.setId(1003);
		// An anonymous subclass gives a generic DAO for FileObject; saveAudit is called directly
		// with action 3.
		AbstractDAO<FileObject> dao = new AbstractDAO<FileObject>(FileObject.class, ActiveUser.of(1001)) {};
		JPA.getUtil().runInTransaction(() -> dao.saveAudit(fo, 3));
		SystemJournal j = lastJournal(1001, fo.getCodeMainObject());
		JPA.getUtil().closeConnection();
		assertEquals(3, j.getCodeAction());
		// The journal's object ID comes from the id set above.
		assertEquals(1003, j.getIdObject());
		assertNull(j.getObjectXml());
		FileObject back = (FileObject) Serializator.deSerializeFromBArray(j.getObjectContent());
		assertEquals(1001, back.getObjectId());
		assertEquals(1002, back.getObjectCode());
	}

	/** Изразите на всеки доставчик се изпълняват в H2 (поддържа и SUBSTR, и LTRIM/RTRIM). */
	@Test
	void dialectConstructorPerVendor() throws Exception {
		assertEquals("LTRIM(RTRIM(x))", DialectConstructor.trim("SQLServer", "x"));
		assertEquals("SUBSTR(x, 1, 3)", DialectConstructor.convertSQLSubstring("ORACLE", "x", 1, 3));
		try (Connection c = DriverManager.getConnection(TestDb.URL, "sa", "")) {
			for (String v : new String[] { "H2", "POSTGRESQL", "ORACLE", "SQLServer", "INFORMIX" }) {
				// Substring from position 2 of length 3 of '12345' must give '234', and trim of '
				// ab ' must give 'ab', for every vendor's syntax.
				ResultSet rs = c.createStatement().executeQuery("select " + DialectConstructor.convertSQLSubstring(v, "'12345'", 2, 3)
						+ ", " + DialectConstructor.trim(v, "'  ab '"));
				rs.next();
				assertEquals("234", rs.getString(1), v);
				assertEquals("ab", rs.getString(2), v);
			}
		}
	}
}
