/*
 * Integration tests for the BaseSystemData cache over the H2 test database. One shared cache is
 * built after seeding descriptors for dynamic classifications and the user, model and option rows
 * their builders read. Tests save their own classifications through the DAOs. They then check
 * decoding by language and date, tree order, dynamic lists, settings, loading of system
 * properties, a synchronizer pass and BaseBean decoding and printing. Because the cache is static
 * and shared, each test works on classifications it creates itself.
 */
package com.ib.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ib.system.db.JPA;
import com.ib.system.db.dao.SyslogicListDAO;
import com.ib.system.db.dao.SyslogicListOpisDAO;
import com.ib.system.db.dao.SystemClassifDAO;
import com.ib.system.db.dao.SystemClassifOpisDAO;
import com.ib.system.db.dto.SyslogicListEntity;
import com.ib.system.db.dto.SyslogicListOpisEntity;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.db.dto.SystemClassifOpis;
import com.ib.system.utils.Multilang;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Кешът на класификации, списъци и настройки върху H2 (кодове 3000-3999). */
class BaseSystemDataTest {

	/**
	 * Id 3001 matches the seeded ADM_USERS row, so registration user fields print as that user.
	 */
	static final ActiveUser USER = ActiveUser.of(3001);
	static BaseSystemData sd;

	/** Адаптер на приложение: метод с аргументи от DYNAMIC_METHOD. */
	static class EchoAdapter extends SysClassifAdapter {
		EchoAdapter(BaseSystemData sd) {
			super(sd);
		}

		public List<SystemClassif> buildEcho(Integer codeClassif, Integer lang, String[] args) {
			List<SystemClassif> list = new ArrayList<>();
			for (int i = 0; i < args.length; i++) {
				// Item i gets code i+1 and previous code i, so the items chain in argument order.
				// The text is the trimmed argument plus the language, so ' y ' in language 2 gives
				// 'y2'.
				list.add(new SystemClassif(codeClassif, i + 1, i, 0, args[i].trim() + lang, 1, null, null));
			}
			return list;
		}
	}

	@BeforeAll
	static void init() {
		TestDb.init();
		// MERGE keyed on ID inserts or overwrites each descriptor, marking it dynamic with the
		// builder method it names; the padded ' buildEcho (x, y ,3) ' carries arguments.
		TestDb.exec("MERGE INTO SYSTEM_CLASSIF_OPIS (ID, DNAMIC, DYNAMIC_METHOD) KEY (ID) VALUES (15, 1, 'buildClassEKATTE'),"
				+ " (16, 1, 'buildClassUsers'), (20, 1, 'buildClassRaioni'), (3002, 1, 'buildModelList'), (3003, 1, ' buildEcho (x, y ,3) ')",
				"INSERT INTO EKATTE_OBLASTI VALUES ('SOF', 'София (столица)')", "INSERT INTO EKATTE_OBSTINI VALUES ('SOF46', 'Столична')",
				"INSERT INTO EKATTE_ATT VALUES (68134, 'гр.', 'София', 'SOF', 'SOF46')",
				"INSERT INTO EKATTE_RAIONI VALUES ('68134-02', 'Красно село'), ('68134-01', 'Средец'), ('68134', 'София')",
				"INSERT INTO ADM_USERS (USER_ID, USERNAME, NAMES) VALUES (3001, 'cache.ivan', 'Иван Петров')",
				"INSERT INTO MODEL_AIS (AIS_ID, SYSNAME, UNIT_NAME, TEKST_KEY) VALUES (3001, 'CACHESYS', 'cacheUnit', 3001)",
				"INSERT INTO MODEL_MULTILANG (TEKST_KEY, LANG, TEKST) VALUES (3001, 1, 'Модел кеш'), (3001, 2, 'Cache model')",
				"INSERT INTO SYSTEM_OPTIONS (ID, OPTION_LABEL, OPTION_VALUE) VALUES (3001, 'cache.option', 'стойност')");
		// The anonymous subclass supplies EchoAdapter, so buildEcho, named for 3003, is available
		// to the cache.
		sd = new BaseSystemData() {
			@Override
			protected SysClassifAdapter createClassifAdapter() {
				return new EchoAdapter(this);
			}
		};
	}

	static Date date(String s) throws Exception {
		// Parses to local midnight in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").parse(s);
	}

	/**
	 * Language 1 is Bulgarian and 2 is English, as every assertion assumes.
	 */
	static <T extends com.ib.system.db.MultilangEntity> T bgEn(T e, String bg, String en) {
		e.getTranslations().add(new Multilang(null, 1, bg, null));
		e.getTranslations().add(new Multilang(null, 2, en, null));
		return e;
	}

	static SystemClassif item(int code, int prev, int parent, String bg, String en, String from, String to) throws Exception {
		// Top-level items (parent 0) get level 1 and children get level 2.
		SystemClassif i = bgEn(new SystemClassif(0, code, prev, parent, null, parent == 0 ? 1 : 2, null, null), bg, en);
		i.setDateOt(date(from));
		i.setDateDo(to == null ? null : date(to));
		return i;
	}

	/** Записва класификация и значенията ѝ през DAO-тата; връща кода ѝ. */
	static int saveClassif(String bg, String en, SystemClassif... items) throws Exception {
		SystemClassifOpis opis = bgEn(new SystemClassifOpis(), bg, en);
		// The descriptor is saved first in the same transaction so its generated id exists before
		// each item takes it.
		JPA.getUtil().runInTransaction(() -> {
			new SystemClassifOpisDAO(USER).save(opis);
			for (SystemClassif i : items) {
				i.setCodeClassif(opis.getId());
				new SystemClassifDAO(USER).save(i);
			}
		});
		return opis.getId();
	}

	static List<String> texts(List<SystemClassif> items) {
		List<String> r = new ArrayList<>();
		items.forEach(i -> r.add(i.getTekst()));
		return r;
	}

	@Test
	void decodeItemByLanguageAndDateAndTreeOrder() throws Exception {
		// Code 1 has two versions split at 2020-01-01. Third (previous 0) heads the list, First
		// follows 3, Second follows 1, and Child sits under 1.
		int c = saveClassif("Видове", "Kinds", item(1, 3, 0, "Старо", "Old", "2000-01-01", "2019-12-31"),
				item(1, 3, 0, "Първо", "First", "2020-01-01", null), item(2, 1, 0, "Второ", "Second", "2020-01-01", null),
				item(3, 0, 0, "Трето", "Third", "2000-01-01", null), item(4, 0, 1, "Дете", "Child", "2020-01-01", null));
		Date old = date("2010-06-30");
		assertEquals("Старо", sd.decodeItem(c, 1, 1, old));
		assertEquals("Old", sd.decodeItem(c, 1, 2, old));
		// 15 × 3,600,000 ms is 15:00 on 2019-12-31, and the old version is still returned.
		assertEquals("Старо", sd.decodeItem(c, 1, 1, new Date(date("2019-12-31").getTime() + 15 * 3600_000L))); // DATE_DO включително
		// A null date picks the version valid now.
		assertEquals("Първо", sd.decodeItem(c, 1, 1, null));
		assertEquals("First", sd.decodeItem(c, 1, 2, new Date()));
		// Code 2 starts in 2020, so on 2010-06-30 it has no text.
		assertNull(sd.decodeItem(c, 2, 1, old));
		// Children come right after their parent, before the next sibling.
		assertEquals(List.of("Third", "First", "Child", "Second"), texts(sd.getSysClassification(c, null, 2)));
		// In 2010 only items dated from 2000 are valid.
		assertEquals(List.of("Трето", "Старо"), texts(sd.getSysClassification(c, old, 1)));
		assertEquals("Kinds", sd.getNameClassification(c, 2));
		assertTrue(sd.getAllClassifications(1).stream().anyMatch(o -> o.getId() == c && "Видове".equals(o.getTekst())));
	}

	@Test
	void dynamicEkatteDistrictsAndAdapterOfApplication() throws Exception {
		// Text is the settlement type and name from EKATTE_ATT.
		assertEquals("гр. София", sd.decodeItem(15, 68134, 1, null));
		List<SystemClassif> raioni = sd.getSysClassification(20, null, 1);
		// The town comes first, then its districts by key (-01, -02), not alphabetically.
		assertEquals(List.of("гр. София", "Средец", "Красно село"), texts(raioni));
		assertEquals(68134, raioni.get(2).getCodeParent());
		// Goes through EchoAdapter with language 2.
		assertEquals(List.of("x2", "y2", "32"), texts(sd.getSysClassification(3003, null, 2)));
	}

	@Test
	void dynamicUsersAndModels() throws Exception {
		// Username followed by names in parentheses.
		assertEquals("cache.ivan (Иван Петров)", sd.decodeItem(16, 3001, 1, null));
		assertEquals("Модел кеш", sd.decodeItem(3002, 3001, 1, null));
		assertEquals("Cache model", sd.decodeItem(3002, 3001, 2, null));
	}

	@Test
	void settingsAndSystemProperties(@TempDir Path dir) throws Exception {
		assertEquals("стойност", sd.getSettingsValue("cache.option"));
		assertNull(sd.getSettingsValue("cache.missing"));

		// Backslashes become slashes because Properties reads a backslash as an escape.
		Files.write(dir.resolve(SysConstants.SYS_PROP_FILE), ("system.journalFileSystemPath=" + dir.toString().replace('\\', '/')).getBytes());
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		// The temp directory on the context class loader lets the constructor find the file as a
		// resource; the old loader is restored in finally.
		try (URLClassLoader cl = new URLClassLoader(new URL[] { dir.toUri().toURL() }, old)) {
			Thread.currentThread().setContextClassLoader(cl);
			new BaseSystemData();
			assertEquals(new File(SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH), dir.toFile());
			assertTrue(SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH.endsWith(File.separator) || SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH.endsWith("/"));
		} finally {
			Thread.currentThread().setContextClassLoader(old);
			// Clears the static path so later tests don't see the temp directory.
			SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH = null;
		}
	}

	@Test
	void synchronizerReloadsClassificationAndListChangedInDb() throws Exception {
		SystemClassif one = item(1, 0, 0, "Едно", "One", "2000-01-01", null);
		int c = saveClassif("Синхр", "Sync", one);
		SyslogicListOpisEntity list = bgEn(new SyslogicListOpisEntity(), "Списък", "List");
		// The list uses the new classification as both its leading and subordinate classification.
		list.setCodeClassifVod(c);
		list.setCodeClassifPod(c);
		JPA.getUtil().runInTransaction(() -> {
			new SyslogicListOpisDAO(USER).save(list);
			new SyslogicListDAO(USER).save(new SyslogicListEntity(null, list.getId(), 1, 1, null, null));
		});
		assertEquals("Едно", sd.decodeItem(c, 1, 1, null));
		assertEquals("Списък", sd.getNameList(list.getId(), 1));
		// Latest change time before the edits, compared after sync.
		Date before = sd.findClassifH2MaxLastTime();

		// Renames the item and the list in language 1 and adds another list row in one
		// transaction.
		JPA.getUtil().runInTransaction(() -> {
			SystemClassifDAO dao = new SystemClassifDAO(USER);
			SystemClassif i = dao.findById(one.getId());
			i.getTranslations().stream().filter(m -> m.getLang() == 1).forEach(m -> m.setTekst("Едно-2"));
			dao.save(i);
			SyslogicListOpisDAO ldao = new SyslogicListOpisDAO(USER);
			SyslogicListOpisEntity l = ldao.findById(list.getId());
			l.getTranslations().stream().filter(m -> m.getLang() == 1).forEach(m -> m.setTekst("Списък-2"));
			ldao.save(l);
			new SyslogicListDAO(USER).save(new SyslogicListEntity(null, list.getId(), 1, 1, null, null));
		});
		assertEquals("Едно", sd.decodeItem(c, 1, 1, null)); // кеширано

		// Calling run directly does one pass in this thread; stopIt in finally.
		SystemDataSynchronizer sync = new SystemDataSynchronizer(sd, 3600L);
		try {
			sync.run();
		} finally {
			sync.stopIt();
		}
		assertEquals("Едно-2", sd.decodeItem(c, 1, 1, null));
		assertEquals("Списък-2", sd.getNameList(list.getId(), 1));
		assertTrue(sd.findClassifH2MaxLastTime().after(before));
	}

	@Test
	void baseBeanDecodeAndPrintObject() throws Exception {
		SystemClassif two = item(2, 1, 0, "Две", "Two", "2000-01-01", null);
		int c = saveClassif("Печат", "Print", item(1, 0, 0, "Едно", "One", "2000-01-01", null), two);
		BaseBean bean = new BaseBean() {
			private static final long serialVersionUID = 1L;

			@Override
			protected BaseSystemData getSystemData() {
				return sd;
			}

			@Override
			protected BaseUserData getUserData() {
				return new BaseUserData(3001, "cache.ivan", "Иван Петров") {
					private static final long serialVersionUID = 1L;

					@Override
					public int getCurrentLang() {
						return 2;
					}
				};
			}
		};
		// With no language given, the bean uses the user's current language, 2.
		assertEquals("Two", bean.decodeItem(c, 2, null));

		Map<Object, Object> printed = new HashMap<>();
		// Each printed row holds the field name at index 2 and its printed value at index 3.
		two.printObject(sd, 1, null).forEach(r -> printed.put(r[2], r[3]));
		// Previous code 1 prints as that item's text with the code in parentheses.
		assertEquals("Едно (1)", printed.get("CODE_PREV"));
		assertEquals("Печат", printed.get("CODE_CLASSIF"));
		assertEquals("cache.ivan (Иван Петров)", printed.get("USER_REG"));
	}
}
