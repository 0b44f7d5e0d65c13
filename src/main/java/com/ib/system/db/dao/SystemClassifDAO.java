package com.ib.system.db.dao;

import com.ib.system.ActiveUser;
import com.ib.system.db.MultilangDAO;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.utils.SearchUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Манипулация на обекти {@link SystemClassif} (значения на системни класификации).
 */
public class SystemClassifDAO extends MultilangDAO<SystemClassif> {

	private static final Logger LOGGER = LoggerFactory.getLogger(SystemClassifDAO.class);

	public SystemClassifDAO(ActiveUser user) {
		super(SystemClassif.class, user);
	}

	/** Извлича значенията на класификация, с наименованието на езика на потребителя.
	 * @param codeClassif код на класификацията
	 * @return значенията (без преводите)
	 * @throws DbErrorException
	 */
	@SuppressWarnings("unchecked")
	public List<SystemClassif> findByCodeClassif(int codeClassif) throws DbErrorException {
		LOGGER.debug("Търсят се значенията на класификация {}", codeClassif);
		try {
			List<SystemClassif> items = createNativeQuery("select c.ID, c.CODE, c.CODE_CLASSIF, c.CODE_PREV, c.CODE_PARENT, m.TEKST, c.CODE_EXT, c.LEVEL_NUMBER"
					+ " from SYSTEM_CLASSIF c left outer join SYSCLASSIF_MULTILANG m on m.TEKST_KEY = c.TEKST_KEY and m.LANG = :LANG"
					+ " where c.CODE_CLASSIF = :CC order by c.ID", "filterByCodeClassif")
					.setParameter("LANG", getUserLang()).setParameter("CC", codeClassif).getResultList();

			// ключът за превод, датите и бележките не са в конструктора на mapping-а
			Map<Integer, Object[]> rest = new HashMap<>();
			for (Object[] row : (List<Object[]>) createNativeQuery("select ID, TEKST_KEY, DATE_OT, DATE_DO, DOP_INFO from SYSTEM_CLASSIF where CODE_CLASSIF = :CC")
					.setParameter("CC", codeClassif).getResultList()) {
				rest.put(SearchUtils.asInteger(row[0]), row);
			}
			for (SystemClassif item : items) {
				Object[] row = rest.get(item.getId());
				item.setTekstKey(SearchUtils.asInteger(row[1]));
				item.setDateOt(SearchUtils.asDate(row[2]));
				item.setDateDo(SearchUtils.asDate(row[3]));
				item.setDopInfo(SearchUtils.asString(row[4]));
			}
			return items;
		} catch (Exception e) {
			throw new DbErrorException("Възникна грешка при търсене на значенията на класификация " + codeClassif, e);
		}
	}

	/** Запис на значението с нов ключ за превод и преводите му.
	 * @param item обект за запис
	 * @throws DbErrorException
	 */
	public void doSimpleSave(SystemClassif item) throws DbErrorException {
		if (item.getId() == null) { // persist дава нов ключ и записва преводите
			save(item);
			return;
		}
		item.setTekstKey(generateTekstKey());
		save(item);
		saveTranslations(item);
	}

	/** Записва копие на значението (с преводите му) в друга класификация.
	 * @param item значение източник
	 * @param newCodeClassif код на новата класификация
	 * @throws DbErrorException
	 */
	public void saveFromSource(SystemClassif item, int newCodeClassif) throws DbErrorException {
		SystemClassif copy;
		try {
			copy = item.clone();
		} catch (CloneNotSupportedException e) {
			throw new DbErrorException("Възникна грешка при копиране на значение " + item, e);
		}
		copy.setId(null);
		copy.setCodeClassif(newCodeClassif);
		copy.setUserLastMod(null);
		copy.setDateLastMod(null);
		save(copy);
	}

	@Override
	protected String getMultilangTableName() {
		return "SYSCLASSIF_MULTILANG";
	}
}
