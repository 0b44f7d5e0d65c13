/*
 * Seeds classifications, a logical list and options once per class, then drives the
 * classification, logical list and option DAOs against them. The static helpers tx, count and Work
 * are also used by FilesJournalDAOTest, so changes to them affect both classes. tx opens, commits
 * or rolls back and always closes the default unit's connection, so each step starts fresh.
 */
package com.ib.system.db.dao;

import static org.junit.jupiter.api.Assertions.*;

import com.ib.system.ActiveUser;
import com.ib.system.BaseSystemData;
import com.ib.system.TestDb;
import com.ib.system.db.JPA;
import com.ib.system.db.dto.SyslogicListEntity;
import com.ib.system.db.dto.SyslogicListOpisEntity;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.db.dto.SystemClassifOpis;
import com.ib.system.exceptions.ObjectInUseException;
import com.ib.system.utils.Multilang;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Класификации, логически списъци и настройки през DAO-тата върху H2. */
class ClassifDAOTest {

	/**
	 * User 2001 is the acting user for all DAOs in this class.
	 */
	static final ActiveUser USER = ActiveUser.of(2001);
	/**
	 * One second before seeding, so rows stamped with NOW() count as changed after this time.
	 */
	static Date seeded;

	/**
	 * Like Runnable, but allows checked exceptions from DAO calls.
	 */
	interface Work {
		void run() throws Exception;
	}

	/**
	 * On any exception the work is rolled back and the exception rethrown, so callers can assert
	 * on it; the connection is closed in all cases.
	 */
	static void tx(Work w) throws Exception {
		JPA.getUtil().begin();
		try {
			w.run();
			JPA.getUtil().commit();
		} catch (Exception e) {
			JPA.getUtil().rollback();
			throw e;
		} finally {
			JPA.getUtil().closeConnection();
		}
	}

	/**
	 * Read as Number because the Java type of count(*) depends on the driver.
	 */
	static int count(String sql) {
		return ((Number) JPA.getUtil().getEntityManager().createNativeQuery(sql).getSingleResult()).intValue();
	}

	static <T> List<Object> map(List<T> l, java.util.function.Function<T, Object> f) {
		return l.stream().map(f).collect(Collectors.toList());
	}

	@BeforeAll
	static void seed() {
		TestDb.init();
		// Value 3 ends on 2020-01-01, so it is not current; saveFromSourceClassif below skips it.
		seeded = new Date(System.currentTimeMillis() - 1000);
		// 2001 обикновена, 2002 логическа от 2001, 2003 динамична външна, 2004 динамична вътрешна; списък 2021 (2001 -> 2003)
		TestDb.exec("insert into SYSTEM_CLASSIF_OPIS (ID, TEKST_KEY, DNAMIC, EXTRNAL, LOGICAL, LOGICAL_SOURCE_ID) values"
				+ " (2001, 2001, 0, 0, 0, null), (2002, 2002, 0, 0, 1, 2001), (2003, 2003, 1, 1, 0, null), (2004, 2004, 1, 0, 0, null)",
				"insert into SYSCLASSIF_MULTILANG values (2001, 1, 'DB Цвят', null), (2002, 1, 'DB Цвят 2', null), (2003, 1, 'DB ext', null),"
						+ " (2004, 1, 'DB int', null), (2011, 1, 'червен', null), (2011, 2, 'red', null), (2012, 1, 'зелен', null),"
						+ " (2012, 2, 'green', null), (2013, 1, 'син', null), (2013, 2, 'blue', null), (2021, 1, 'DB Списък', null)",
				"insert into SYSTEM_CLASSIF (ID, CODE_CLASSIF, CODE, TEKST_KEY, DATE_DO, DATE_REG) values (2011, 2001, 1, 2011, null, NOW()),"
						+ " (2012, 2001, 2, 2012, null, NOW()), (2013, 2001, 3, 2013, DATE '2020-01-01', NOW())",
				"insert into SYSLOGIC_LIST_OPIS (ID, TEKST_KEY, CODE_CLASSIF_VOD, CODE_CLASSIF_POD) values (2021, 2021, 2001, 2003)",
				"insert into SYSLOGIC_LIST (ID, CODE_LIST, CODE_VOD, CODE_POD, DATE_REG) values (2021, 2021, 1, 5, NOW()), (2022, 2021, 2, 6, NOW())",
				"insert into SYSTEM_OPTIONS (ID, OPTION_LABEL, OPTION_VALUE, DOP_INFO) values (2001, 'db.opt.a', 'Alpha', 'DB едно'),"
						+ " (2002, 'db.opt.b', 'Beta', 'DB две')");
	}

	@Test
	void classifications() throws Exception {
		SystemClassifOpisDAO dao = new SystemClassifOpisDAO(USER);
		BaseSystemData sd = new BaseSystemData();

		// 2001 is used by logical 2002 and by list 2021, so delete fails; the message lists both,
		// the list with a "!" prefix, and tx rolls back.
		ObjectInUseException inUse = assertThrows(ObjectInUseException.class, () -> tx(() -> dao.delete(dao.findById(2001))));
		assertEquals("2002,!2021,", inUse.getMessage());

		// Matching ignores case: "db цв" finds "DB Цвят" and "DB Цвят 2", while the true flag
		// drops the logical 2002.
		List<SystemClassifOpis> found = dao.filterByName("db цв", false, sd);
		assertEquals(List.of(2001, 2002), map(found, SystemClassifOpis::getId));
		assertEquals("DB Цвят", found.get(0).getTekst());
		assertEquals(List.of(2001), map(dao.filterByName("db цв", true, sd), SystemClassifOpis::getId));
		// Ordinary 2001 and internal dynamic 2004 qualify, while logical 2002 and external dynamic
		// 2003 do not.
		List<Object> forLogic = map(dao.filterClassifForLogicOpis(), SystemClassifOpis::getId);
		assertTrue(forLogic.containsAll(List.of(2001, 2004)) && !forLogic.contains(2002) && !forLogic.contains(2003), forLogic.toString());

		// The second array element is 0 for a classification and 1 for a logical list.
		List<int[]> modified = dao.findClassifModifiedList(seeded, seeded);
		assertTrue(modified.stream().anyMatch(m -> m[0] == 2001 && m[1] == 0));
		assertTrue(modified.stream().anyMatch(m -> m[0] == 2021 && m[1] == 1));

		// експорт (с логическата 2002) и обратен импорт: същите значения с нови ID, дати и преводи
		String xml = dao.exportSystemClassif(2001, sd, 2001);
		// The import replaces the values: 3 values times 2 languages make 6 translation rows, and
		// none of the old keys 2011 to 2013 are left.
		tx(() -> dao.importSystemClassif(xml, sd, 2001));
		List<SystemClassif> items = dao.load(2001).getItems();
		assertEquals(List.of(1, 2, 3), map(items, SystemClassif::getCode));
		assertEquals("червен", items.get(0).getTekst());
		assertNotEquals(2011, items.get(0).getId());
		assertEquals(List.of("червен", "red"), map(items.get(0).getTranslations(), Multilang::getTekst));
		assertEquals(6, count("select count(*) from SYSCLASSIF_MULTILANG m join SYSTEM_CLASSIF c on c.TEKST_KEY = m.TEKST_KEY where c.CODE_CLASSIF = 2001"));
		assertEquals(0, count("select count(*) from SYSCLASSIF_MULTILANG where TEKST_KEY between 2011 and 2013"));

		// нова класификация с действащите значения на 2001
		SystemClassifOpis copy = new SystemClassifOpis();
		copy.getTranslations().add(new Multilang(null, 1, "DB Копие", null));
		// Only current values are copied, so code 3, which ended in 2020, is left out.
		tx(() -> dao.saveFromSourceClassif(copy, 2001, false));
		List<SystemClassif> copied = dao.load(copy.getId()).getItems();
		assertEquals(List.of(1, 2), map(copied, SystemClassif::getCode));
		assertEquals(2, copied.get(1).getTranslations().size());

		SystemClassifOpis simple = new SystemClassifOpis();
		simple.getTranslations().add(new Multilang(null, 1, "DB Проста", null));
		simple.getTranslations().add(new Multilang(null, 2, "DB Simple", null));
		// Both translations of the new classification are stored under one text key.
		tx(() -> dao.doSimpleSave(simple));
		assertEquals(2, count("select count(*) from SYSCLASSIF_MULTILANG where TEKST_KEY = " + simple.getTekstKey()));

		// неползвана класификация се трие със значенията и преводите им
		tx(() -> dao.delete(dao.findById(copy.getId())));
		assertEquals(0, count("select count(*) from SYSTEM_CLASSIF where CODE_CLASSIF = " + copy.getId()));
		assertEquals(1, count("select count(*) from SYSCLASSIF_MULTILANG where TEKST = 'зелен'"));
	}

	@Test
	void logicalLists() throws Exception {
		SyslogicListOpisDAO dao = new SyslogicListOpisDAO(USER);
		// Language 1; the lead and sub texts come from classifications 2001 and 2003.
		List<SyslogicListOpisEntity> found = dao.filterByName("db спис", 1);
		assertEquals(1, found.size());
		assertEquals("DB Цвят", found.get(0).getVodText());
		assertEquals("DB ext", found.get(0).getPodText());

		List<SyslogicListEntity> rows = new SyslogicListDAO(USER).filterByListId(2021);
		// Both rows report the list's sub classification 2003, although that column is not in the
		// seeded rows.
		assertEquals(List.of(2003, 2003), map(rows, SyslogicListEntity::getCodeClassifPod));

		String xml = dao.exportLogicalList(2021, new BaseSystemData(), 2001);
		// The export is unmarshalled and imported back; the same sub codes 5 and 6 come back with
		// IDs outside the seeded range.
		tx(() -> dao.importLogicalList(dao.unmarshallLogicalList(xml), new BaseSystemData(), 2001));
		List<SyslogicListEntity> items = dao.load(2021).getItems();
		assertEquals(List.of(5, 6), map(items, SyslogicListEntity::getCodePod));
		assertTrue(items.stream().noneMatch(i -> i.getId() < 2100));
	}

	@Test
	void settingsSearch() {
		SystemOptionDAO dao = new SystemOptionDAO(USER);
		// The spaces in "db " and " alp" do not block a match, and only the Alpha option fits all
		// three filters.
		assertEquals(List.of("db.opt.a"), map(dao.filterSysOptions("db ", "db.opt", " alp"), o -> o.getOptionLabel()));
		// Label matching ignores case, so "DB.OPT." finds both seeded options.
		assertEquals(2, dao.filterSysOptions(null, "DB.OPT.", null).size());
	}
}
