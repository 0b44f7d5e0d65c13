package com.ib.system;

import static com.ib.system.utils.SearchUtils.asDate;
import static com.ib.system.utils.SearchUtils.asInteger;
import static com.ib.system.utils.SearchUtils.asString;
import static com.ib.system.utils.SearchUtils.trimToNULL;

import com.ib.system.db.JPA;
import com.ib.system.db.dao.SyslogicListDAO;
import com.ib.system.db.dao.SystemOptionDAO;
import com.ib.system.db.dto.SyslogicListEntity;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.db.dto.SystemClassifOpis;
import com.ib.system.db.dto.SystemOption;
import com.ib.system.exceptions.DbErrorException;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Системни данни: кеш на класификациите (SYSTEM_CLASSIF_OPIS, SYSTEM_CLASSIF), логическите списъци
 * (SYSLOGIC_LIST_OPIS, SYSLOGIC_LIST) и настройките (SYSTEM_OPTIONS) с преводите им (SYSCLASSIF_MULTILANG).
 * Данните се четат при първо поискване. Динамичните класификации се изграждат от метода на
 * {@link SysClassifAdapter}, посочен в {@link SystemClassifOpis#getDynamicMethod()}: име на метод
 * (buildClassEKATTE) или име с аргументи в скоби, разделени със запетая
 * (buildByWebService(classif.ws.url, EKATTE, 2)). Приложение може да подаде свой адаптер чрез
 * {@link #createClassifAdapter()}.
 */
public class BaseSystemData {

	private static final Logger LOGGER = LoggerFactory.getLogger(BaseSystemData.class);

	/** описания на класификациите: език -> код на класификация -> описание */
	private final Map<Integer, Map<Integer, SystemClassifOpis>> opisByLang = new ConcurrentHashMap<>();
	/** значения: код на класификация -> език -> значения */
	private final Map<Integer, Map<Integer, Items>> classifs = new ConcurrentHashMap<>();
	/** наименования на логическите списъци: код на списък -> език -> наименование */
	private final Map<Integer, Map<Integer, String>> listNames = new ConcurrentHashMap<>();
	/** редовете на логическите списъци: код на списък -> редове */
	private final Map<Integer, List<SyslogicListEntity>> listItems = new ConcurrentHashMap<>();

	/**
	 * Read without a lock in getSettingsValue and built once under the lock in loadSettings. The
	 * whole map is replaced at once, so a reader sees either null or the complete map.
	 */
	private volatile Map<String, String> settings;

	/** най-новото време на промяна сред заредените от базата значения / редове на списъци */
	private volatile Date classifMaxLastTime;
	private volatile Date listMaxLastTime;

	/**
	 * Created on first use in buildDynamic, which only runs under the lock of loadItems, so it is
	 * not volatile.
	 */
	private SysClassifAdapter classifAdapter;

	/** Значенията на една класификация на един език. */
	private static class Items {
		final List<SystemClassif> all;
		final Map<Integer, List<SystemClassif>> byCode = new HashMap<>();

		Items(List<SystemClassif> all) {
			this.all = all;
			for (SystemClassif item : all) {
				byCode.computeIfAbsent(item.getCode(), k -> new ArrayList<>(1)).add(item);
			}
		}
	}

	/**
	 * Чете {@link SysConstants#SYS_PROP_FILE} от classpath (ако го има) и оттам задава
	 * {@link SysConstants#SYSTEM_JOURNAL_FILESYSTEM_PATH} (system.journalFileSystemPath).
	 */
	public BaseSystemData() {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		// Falls back to this class's loader for threads that have no context class loader.
		try (InputStream in = (cl != null ? cl : BaseSystemData.class.getClassLoader()).getResourceAsStream(SysConstants.SYS_PROP_FILE)) {
			if (in == null) {
				LOGGER.debug("Няма {} в classpath", SysConstants.SYS_PROP_FILE);
				return;
			}
			Properties props = new Properties();
			props.load(in);
			String path = trimToNULL(props.getProperty("system.journalFileSystemPath"));
			if (path != null) {
				// пътят се ползва като префикс на имената на файловете
				SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH = path.endsWith("/") || path.endsWith(File.separator) ? path : path + File.separator;
				LOGGER.info("system.journalFileSystemPath={}", SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH);
			}
		} catch (Exception e) {
			LOGGER.error("Грешка при четене на {}", SysConstants.SYS_PROP_FILE, e);
		}
	}

	/**
	 * Адаптерът, който изгражда динамичните класификации. Приложенията го подменят със свой наследник.
	 */
	protected SysClassifAdapter createClassifAdapter() {
		return new SysClassifAdapter(this);
	}

	/**
	 * @return наименованието на значението на класификацията, валидно към датата (null: днес), или null
	 */
	public String decodeItem(Integer codeClassif, Integer code, Integer lang, Date date) throws DbErrorException {
		if (codeClassif == null || code == null) {
			return null;
		}
		Date d = date != null ? date : new Date();
		// Loads the classification on first use. A code with no valid row at the date gives null.
		List<SystemClassif> items = getItems(codeClassif, lang).byCode.get(code);
		if (items != null) {
			for (SystemClassif item : items) {
				if (isValid(item, d)) {
					return item.getTekst();
				}
			}
		}
		return null;
	}

	/**
	 * @return значенията на класификацията, валидни към датата (null: днес), подредени в дърво
	 *         (по родител и предходен или по азбучен ред при ABC_SORT)
	 */
	public List<SystemClassif> getSysClassification(Integer codeClassif, Date date, Integer lang) throws DbErrorException {
		Date d = date != null ? date : new Date();
		List<SystemClassif> valid = new ArrayList<>();
		for (SystemClassif item : getItems(codeClassif, lang).all) {
			if (isValid(item, d)) {
				valid.add(item);
			}
		}
		// Uses getOpis rather than findOpis, so a classification missing from the cached
		// descriptions is not reloaded. It is ordered by the CODE_PREV chain.
		SystemClassifOpis opis = getOpis(lang).get(codeClassif);
		return order(valid, opis != null && opis.isAbcSort());
	}

	/**
	 * @return описанията на всички класификации с наименованията им на езика
	 */
	public List<SystemClassifOpis> getAllClassifications(Integer lang) throws DbErrorException {
		// A copy in ID order, so callers cannot change the cached map.
		return new ArrayList<>(getOpis(lang).values());
	}

	/**
	 * @return наименованието на класификацията на езика или null
	 */
	public String getNameClassification(Integer codeClassif, Integer lang) throws DbErrorException {
		SystemClassifOpis opis = codeClassif == null ? null : findOpis(codeClassif, lang);
		return opis != null ? opis.getTekst() : null;
	}

	/**
	 * @return наименованието на логическия списък на езика или null
	 */
	public String getNameList(Integer codeList, Integer lang) throws DbErrorException {
		if (codeList == null) {
			return null;
		}
		Map<Integer, String> names = listNames.get(codeList);
		// Names without items means reloadList dropped only the items. loadList fills whichever
		// part is missing.
		if (names == null || !listItems.containsKey(codeList)) {
			names = loadList(codeList);
		}
		// A null lang means the default language. A language with no translation gives null.
		return names.get(lang(lang));
	}

	/**
	 * @return стойността на настройката (SYSTEM_OPTIONS) или null, ако няма такава
	 */
	public String getSettingsValue(String key) throws DbErrorException {
		Map<String, String> s = settings;
		if (s == null) {
			s = loadSettings();
		}
		// The settings are loaded even for a null key.
		return key != null ? s.get(key) : null;
	}

	/**
	 * @return най-новото време на промяна (DATE_LAST_MOD, иначе DATE_REG) сред значенията в кеша,
	 *         прочетени от SYSTEM_CLASSIF, или null
	 */
	public Date findClassifH2MaxLastTime() {
		return classifMaxLastTime;
	}

	/**
	 * @return най-новото време на промяна сред редовете на логическите списъци в кеша или null
	 */
	public Date findListH2MaxLastTime() {
		return listMaxLastTime;
	}

	/**
	 * Изхвърля класификацията от кеша (на всички езици).
	 *
	 * @param codeClassif код на класификацията
	 * @param loadNow     true: прочита я отново веднага (на езиците, на които е била заредена);
	 *                    false: ще се прочете при следващото поискване
	 * @param withOpis    true: наново се четат и описанията (наименования, динамичност и др.) на класификациите
	 */
	public void reloadClassif(Integer codeClassif, boolean loadNow, boolean withOpis) throws DbErrorException {
		if (withOpis) {
			// Clears every language; descriptions are read again on next use.
			opisByLang.clear();
		}
		Map<Integer, Items> old = classifs.remove(codeClassif);
		// Only languages that were cached are read again. If nothing was cached, nothing is loaded
		// now.
		if (loadNow && old != null) {
			for (Integer lang : old.keySet()) {
				getItems(codeClassif, lang);
			}
		}
	}

	/**
	 * Изхвърля логическия списък от кеша.
	 *
	 * @param codeList код на списъка
	 * @param loadNow  true: прочита го отново веднага; false: ще се прочете при следващото поискване
	 * @param withOpis true: наново се чете и описанието (наименованията) на списъка
	 */
	public void reloadList(Integer codeList, boolean loadNow, boolean withOpis) throws DbErrorException {
		if (withOpis) {
			listNames.remove(codeList);
		}
		listItems.remove(codeList);
		if (loadNow) {
			loadList(codeList);
		}
	}

	// ======= зареждане ============

	private static int lang(Integer lang) {
		return lang != null ? lang : SysConstants.CODE_DEFAULT_LANG;
	}

	private Map<Integer, SystemClassifOpis> getOpis(Integer lang) throws DbErrorException {
		// Lock-free fast path. loadOpis checks the map again under the lock.
		Map<Integer, SystemClassifOpis> m = opisByLang.get(lang(lang));
		return m != null ? m : loadOpis(lang(lang));
	}

	/** Описанието на класификацията; при липса описанията се четат отново (създадена след зареждането им). */
	private SystemClassifOpis findOpis(Integer codeClassif, Integer lang) throws DbErrorException {
		SystemClassifOpis opis = getOpis(lang).get(codeClassif);
		if (opis == null) {
			// Each lookup of a code that is still unknown reruns the descriptions query for that
			// language.
			opisByLang.remove(lang(lang));
			opis = getOpis(lang).get(codeClassif);
		}
		return opis;
	}

	/**
	 * Shares the instance lock with loadItems, loadList and loadSettings. findOpis called from
	 * loadItems re-enters the same lock.
	 */
	private synchronized Map<Integer, SystemClassifOpis> loadOpis(int lang) throws DbErrorException {
		Map<Integer, SystemClassifOpis> m = opisByLang.get(lang);
		if (m != null) {
			return m;
		}
		LOGGER.debug("Зареждане на описанията на класификациите, lang={}", lang);
		// The left join keeps descriptions with no translation in this language, with null text.
		try {
			@SuppressWarnings("unchecked")
			List<Object[]> rows = JPA.getUtil().getEntityManager().createNativeQuery(
					"select o.ID, m.TEKST, o.ABC_SORT, o.USER_EDITABLE, o.DNAMIC, o.LOGICAL, o.EXTRNAL, o.DYNAMIC_METHOD,"
							+ " o.LOGICAL_SOURCE_ID, o.LEVEL_EXPAND, o.CACHE_STARTUP, o.NUM_CODE_EXT, o.TEKST_KEY"
							+ " from SYSTEM_CLASSIF_OPIS o left outer join SYSCLASSIF_MULTILANG m on m.TEKST_KEY = o.TEKST_KEY and m.LANG = ?"
							+ " order by o.ID")
					.setParameter(1, lang).getResultList();
			m = new LinkedHashMap<>();
			for (Object[] r : rows) {
				SystemClassifOpis opis = new SystemClassifOpis(asInteger(r[0]), asString(r[1]), asBool(r[2]), asBool(r[3]), asBool(r[4]),
						asBool(r[5]), asBool(r[6]));
				opis.setDynamicMethod(asString(r[7]));
				opis.setLogicalSourceId(asInteger(r[8]));
				opis.setLevelExpand(asInteger(r[9]));
				opis.setCacheStartup(asBool(r[10]));
				opis.setNumCodeExt(asBool(r[11]));
				opis.setTekstKey(asInteger(r[12]));
				m.put(opis.getId(), opis);
			}
		} catch (Exception e) {
			throw new DbErrorException("Грешка при зареждане на описанията на класификациите", e);
		}
		// Stored only after the whole map is built. A failed query caches nothing, so the next
		// call tries again.
		opisByLang.put(lang, m);
		return m;
	}

	private Items getItems(Integer codeClassif, Integer lang) throws DbErrorException {
		Map<Integer, Items> byLang = classifs.get(codeClassif);
		Items items = byLang != null ? byLang.get(lang(lang)) : null;
		return items != null ? items : loadItems(codeClassif, lang(lang));
	}

	private synchronized Items loadItems(Integer codeClassif, int lang) throws DbErrorException {
		Map<Integer, Items> byLang = classifs.get(codeClassif);
		Items items = byLang != null ? byLang.get(lang) : null;
		if (items != null) {
			return items;
		}
		// An unknown or non-dynamic classification is read from SYSTEM_CLASSIF and may come back
		// empty.
		SystemClassifOpis opis = findOpis(codeClassif, lang);
		if (opis != null && opis.isDynamic()) {
			LOGGER.debug("Изграждане на динамична класификация {} с {}, lang={}", codeClassif, opis.getDynamicMethod(), lang);
			items = new Items(buildDynamic(opis, lang));
		} else {
			LOGGER.debug("Зареждане на класификация {}, lang={}", codeClassif, lang);
			items = new Items(selectItems(codeClassif, lang));
		}
		// The per-classification map is concurrent so getItems can read it without the lock.
		classifs.computeIfAbsent(codeClassif, k -> new ConcurrentHashMap<>()).put(lang, items);
		return items;
	}

	/**
	 * Rows come ordered by level, parent and code. decodeItem scans in that order and order()
	 * starts from it.
	 */
	private List<SystemClassif> selectItems(Integer codeClassif, int lang) throws DbErrorException {
		List<SystemClassif> list = new ArrayList<>();
		Date max = null;
		try {
			@SuppressWarnings("unchecked")
			List<Object[]> rows = JPA.getUtil().getEntityManager().createNativeQuery(
					"select c.ID, c.CODE, c.LEVEL_NUMBER, c.CODE_PARENT, c.CODE_PREV, m.TEKST, c.DATE_OT, c.DATE_DO, c.CODE_EXT, c.DOP_INFO,"
							+ " c.TEKST_KEY, c.USER_REG, c.DATE_REG, c.USER_LAST_MOD, c.DATE_LAST_MOD"
							+ " from SYSTEM_CLASSIF c left outer join SYSCLASSIF_MULTILANG m on m.TEKST_KEY = c.TEKST_KEY and m.LANG = ?"
							+ " where c.CODE_CLASSIF = ? order by c.LEVEL_NUMBER, c.CODE_PARENT, c.CODE")
					.setParameter(1, lang).setParameter(2, codeClassif).getResultList();
			for (Object[] r : rows) {
				SystemClassif item = new SystemClassif(asInteger(r[0]), asInteger(r[1]), codeClassif, asInteger(r[2]), asInteger(r[3]),
						asInteger(r[4]), asString(r[5]), asDate(r[6]), asDate(r[7]), asString(r[8]), asString(r[9]));
				item.setTekstKey(asInteger(r[10]));
				item.setUserReg(asInteger(r[11]));
				item.setDateReg(asDate(r[12]));
				item.setUserLastMod(asInteger(r[13]));
				item.setDateLastMod(asDate(r[14]));
				// The change time is DATE_LAST_MOD, otherwise DATE_REG. Rows with neither are not
				// counted.
				Date t = item.getDateLastMod() != null ? item.getDateLastMod() : item.getDateReg();
				if (t != null && (max == null || t.after(max))) {
					max = t;
				}
				list.add(item);
			}
		} catch (Exception e) {
			throw new DbErrorException("Грешка при зареждане на класификация " + codeClassif, e);
		}
		// This time only grows. Reloads never lower it, and dynamic classifications never touch
		// it.
		if (max != null && (classifMaxLastTime == null || max.after(classifMaxLastTime))) {
			classifMaxLastTime = max;
		}
		return list;
	}

	/**
	 * Example: " buildEcho (x, y ,3) " gives the name "buildEcho" and the args "x", " y ", "3".
	 * The args are not trimmed, and "name()" gives one empty arg.
	 */
	@SuppressWarnings("unchecked")
	private List<SystemClassif> buildDynamic(SystemClassifOpis opis, int lang) throws DbErrorException {
		String method = trimToNULL(opis.getDynamicMethod());
		if (method == null) {
			throw new DbErrorException("Не е посочен метод за изграждане на динамична класификация " + opis.getId());
		}
		String name = method;
		String[] args = null;
		int open = method.indexOf('(');
		// A value starting with "(" is taken whole as the method name. A missing ")" takes the
		// args up to the end.
		if (open > 0) {
			name = method.substring(0, open).trim();
			int close = method.lastIndexOf(')');
			args = method.substring(open + 1, close > open ? close : method.length()).split(",");
		}
		if (classifAdapter == null) {
			classifAdapter = createClassifAdapter();
		}
		try {
			// getMethod finds only public methods, inherited ones included, with exactly Integer,
			// Integer and optionally String[] parameters.
			Object list = args == null
					? classifAdapter.getClass().getMethod(name, Integer.class, Integer.class).invoke(classifAdapter, opis.getId(), lang)
					: classifAdapter.getClass().getMethod(name, Integer.class, Integer.class, String[].class).invoke(classifAdapter, opis.getId(), lang, args);
			// A null result is cached as an empty list. The cast is unchecked, so a wrong element
			// type fails only when an element is read.
			return list != null ? (List<SystemClassif>) list : new ArrayList<>();
		} catch (InvocationTargetException e) {
			// A DbErrorException from the adapter is rethrown as is; other causes are wrapped.
			if (e.getCause() instanceof DbErrorException) {
				throw (DbErrorException) e.getCause();
			}
			throw new DbErrorException("Грешка при изграждане на динамична класификация " + opis.getId(), e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new DbErrorException("Непознат метод за изграждане на динамична класификация " + opis.getId() + ": " + method, e);
		}
	}

	/**
	 * The inner join yields an empty map for a list with no translations. That empty map is
	 * cached, so names stay null until a reload with withOpis.
	 */
	private synchronized Map<Integer, String> loadList(Integer codeList) throws DbErrorException {
		Map<Integer, String> names = listNames.get(codeList);
		if (names == null) {
			try {
				@SuppressWarnings("unchecked")
				List<Object[]> rows = JPA.getUtil().getEntityManager().createNativeQuery(
						"select m.LANG, m.TEKST from SYSLOGIC_LIST_OPIS o inner join SYSCLASSIF_MULTILANG m on m.TEKST_KEY = o.TEKST_KEY where o.ID = ?")
						.setParameter(1, codeList).getResultList();
				names = new HashMap<>();
				for (Object[] r : rows) {
					names.put(asInteger(r[0]), asString(r[1]));
				}
			} catch (Exception e) {
				throw new DbErrorException("Грешка при зареждане на логически списък " + codeList, e);
			}
			listNames.put(codeList, names);
		}
		if (!listItems.containsKey(codeList)) {
			List<SyslogicListEntity> items = new SyslogicListDAO(ActiveUser.DEFAULT).filterByListId(codeList);
			for (SyslogicListEntity item : items) {
				Date t = item.getDateLastMod() != null ? item.getDateLastMod() : item.getDateReg();
				if (t != null && (listMaxLastTime == null || t.after(listMaxLastTime))) {
					listMaxLastTime = t;
				}
			}
			listItems.put(codeList, items);
		}
		return names;
	}

	/**
	 * With duplicate labels, the last one returned by findAll wins.
	 */
	private synchronized Map<String, String> loadSettings() throws DbErrorException {
		if (settings == null) {
			Map<String, String> s = new HashMap<>();
			for (SystemOption option : new SystemOptionDAO(ActiveUser.DEFAULT).findAll()) {
				s.put(option.getOptionLabel(), option.getOptionValue());
			}
			settings = s;
		}
		return settings;
	}

	// ======= помощни ============

	private static boolean asBool(Object o) {
		// A Boolean is taken as is and a non-zero number is true. Null and any other type are
		// false.
		return o instanceof Boolean ? (Boolean) o : o instanceof Number && ((Number) o).intValue() != 0;
	}

	/** Валидно към датата: от DATE_OT (вкл.) до края на деня DATE_DO. */
	private static boolean isValid(SystemClassif item, Date date) {
		if (item.getDateOt() != null && item.getDateOt().after(date)) {
			return false;
		}
		if (item.getDateDo() == null) {
			return true;
		}
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return !item.getDateDo().before(day.getTime());
	}

	/** Подрежда в дърво: децата след родителя си, братята по веригата CODE_PREV (или по азбучен ред). */
	private static List<SystemClassif> order(List<SystemClassif> items, boolean abcSort) {
		Map<Integer, List<SystemClassif>> children = new LinkedHashMap<>();
		for (SystemClassif item : items) {
			// Keyed by CODE_PARENT in order of first appearance, which sets the order of the
			// roots.
			children.computeIfAbsent(item.getCodeParent(), k -> new ArrayList<>()).add(item);
		}
		for (List<SystemClassif> siblings : children.values()) {
			if (abcSort) {
				// Items without text go last.
				siblings.sort(Comparator.comparing(SystemClassif::getTekst, Comparator.nullsLast(String::compareTo)));
				continue;
			}
			Map<Integer, SystemClassif> next = new HashMap<>();
			for (SystemClassif s : siblings) {
				// When two siblings share a CODE_PREV, the first read joins the chain and the
				// other is appended after it.
				next.putIfAbsent(s.getCodePrev(), s);
			}
			Set<SystemClassif> chain = Collections.newSetFromMap(new IdentityHashMap<>());
			List<SystemClassif> ordered = new ArrayList<>(siblings.size());
			SystemClassif s = next.get(0); // веригата от първия (CODE_PREV = 0)
			// The identity set stops a CODE_PREV cycle and does not depend on SystemClassif
			// equality.
			while (s != null && chain.add(s)) {
				ordered.add(s);
				s = next.get(s.getCode());
			}
			for (SystemClassif x : siblings) { // прекъсната верига: останалите в реда си
				if (chain.add(x)) {
					ordered.add(x);
				}
			}
			siblings.clear();
			siblings.addAll(ordered);
		}
		Set<Integer> codes = new HashSet<>();
		for (SystemClassif item : items) {
			codes.add(item.getCode());
		}
		List<SystemClassif> result = new ArrayList<>(items.size());
		Set<SystemClassif> added = Collections.newSetFromMap(new IdentityHashMap<>());
		for (Map.Entry<Integer, List<SystemClassif>> e : children.entrySet()) {
			// An item whose parent is not valid at the date becomes a root.
			if (e.getKey() == 0 || !codes.contains(e.getKey())) { // корени: без родител сред валидните
				for (SystemClassif root : e.getValue()) {
					addTree(root, children, result, added);
				}
			}
		}
		// Adds the items no root reaches, such as those in a CODE_PARENT cycle.
		for (SystemClassif item : items) { // зацикляне по родител
			addTree(item, children, result, added);
		}
		return result;
	}

	/**
	 * Recursion depth equals tree depth. `added` keeps each item to one place in the result.
	 */
	private static void addTree(SystemClassif item, Map<Integer, List<SystemClassif>> children, List<SystemClassif> result, Set<SystemClassif> added) {
		if (!added.add(item)) {
			return;
		}
		result.add(item);
		for (SystemClassif child : children.getOrDefault(item.getCode(), Collections.emptyList())) {
			addTree(child, children, result, added);
		}
	}
}
