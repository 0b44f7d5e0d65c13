/*
 * Keeps a separate translation table in step with entity rows: each subclass names that table, and
 * the entity's TEKST_KEY links one entity to its rows, one per LANG. persist draws a new key from
 * a sequence, stores the entity, then inserts its translations. merge stores the entity and then
 * updates the matching translation rows, and findById loads the entity and then its translations.
 * delete removes the entity and then, unless a subclass declines, every row with its key;
 * subclasses returning true from isSpecificTranslations take over key generation and translation
 * writes themselves.
 */
package com.ib.system.db;

import com.ib.system.ActiveUser;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.ObjectInUseException;
import com.ib.system.utils.Multilang;

import java.util.List;

import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MultilangDAO<M extends MultilangEntity> extends AbstractDAO<M> {

	private static final Logger LOGGER = LoggerFactory.getLogger(MultilangDAO.class);

	protected MultilangDAO(Class<M> typeClass, ActiveUser user) {
		super(typeClass, user);
	}

	@Override
	public void delete(M entity) throws DbErrorException, ObjectInUseException {

		// The entity is deleted first, so translations are removed only if that call returns
		// without throwing.
		super.delete(entity);

		if (!isDeleteTranslationsAllowed(entity)) {
			return;
		}

		LOGGER.debug("BEGIN Изтриване на преводи за : {}", entity);
		try {
			Query query = createNativeQuery("delete from " + getMultilangTableName() + " where TEKST_KEY = ?");

			// A single statement removes the rows for every language stored under the key.
			query.setParameter(1, entity.getTekstKey());

			query.executeUpdate();

		} catch (Exception e) {
			throw new DbErrorException("Възникна грешка при изтриване на преводи за : " + entity, e);
		}
		LOGGER.debug("SUCCESSFUL Изтриване на преводи за : {}", entity);
	}

	@Override
	public M findById(Object id) throws DbErrorException {

		M t = super.findById(id);

		// A missing entity is returned as null without querying translations.
		if (t == null) {
			return t;
		}

		LOGGER.debug("Търсят се всички преводи за : {}", t);

		setTranslations(t);

		return t;
	}

	/**
	 * Зарежда преводите на обекта.
	 */
	public final void setTranslations(M t) throws DbErrorException {
		// Any failure, including one from the query itself, is rethrown as DbErrorException with
		// the cause attached.
		try {
			Query query = createNativeQuery("select TEKST_KEY, LANG, TEKST, TEKSTOPI from " + getMultilangTableName()
					+ " where TEKST_KEY = ?", "multilangConstruct");

			query.setParameter(1, t.getTekstKey());

			@SuppressWarnings("unchecked")
			List<Multilang> translations = query.getResultList();

			// The loaded list replaces the entity's current translations rather than being added
			// to them.
			t.setTranslations(translations);

		} catch (Exception e) {
			throw new DbErrorException("Възникна грешка при извличане на преводи за : ", e);
		}
	}

	protected int generateTekstKey() throws DbErrorException {
		// The sequence name is the translation table name with the prefix SEQ_, so a table named X
		// draws keys from SEQ_X.
		return nextVal("SEQ_" + getMultilangTableName());
	}

	protected abstract String getMultilangTableName();

	/** дали да се изтрият преводите при изтриване на елемента */
	protected boolean isDeleteTranslationsAllowed(M t) throws DbErrorException {
		return true;
	}

	/** при true преводите не се записват автоматично от DAO */
	protected boolean isSpecificTranslations() {
		return false;
	}

	@Override
	protected M merge(M entity) throws DbErrorException {
		
		M merged = super.merge(entity);

		// Translations are written from the entity passed in, not from merged, and afterwards
		// copied onto merged, which may be a different instance.
		if (!isSpecificTranslations()) {

			updateTranslations(entity, merged);
		}

		return merged;
	}

	@Override
	protected void persist(M entity) throws DbErrorException {

		boolean specificTranslations = isSpecificTranslations();

		if (!specificTranslations) {
			// The key must be set before super.persist so the stored entity row carries the same
			// TEKST_KEY as the translation rows inserted afterwards.
			entity.setTekstKey(generateTekstKey());
		}

		super.persist(entity);

		if (!specificTranslations) {
			saveTranslations(entity);
		}
	}

	/**
	 * Метод за записване на преводи.
	 */
	protected final void saveTranslations(M t) throws DbErrorException {
		LOGGER.debug("BEGIN Записване в базата на преводи за : {}", t);
		try {
			Query query = createNativeQuery("insert into " + getMultilangTableName()
					+ " (TEKST_KEY, LANG, TEKST, TEKSTOPI) values (?, ?, ?, ?)");

			// One statement is reused, with its four parameters rebound for each translation; an
			// empty list inserts nothing, and getTranslations never returns null.
			for (Multilang ml : t.getTranslations()) {

				query.setParameter(1, t.getTekstKey());
				query.setParameter(2, ml.getLang());
				query.setParameter(3, ml.getTekst());
				query.setParameter(4, ml.getTekstopi());

				query.executeUpdate();
			}

		} catch (Exception e) {
			throw new DbErrorException("Възникна грешка при запис на преводи за : ", e);
		}
		LOGGER.debug("SUCCESSFUL Записване в базата на преводи за : {}", t);
	}

	/**
	 * Засега само ъпдейт на преводи.
	 */
	protected final void updateTranslations(M t, M merged) throws DbErrorException {
		LOGGER.debug("BEGIN Промяна в базата на преводи за : {}", t);
		try {
			Query query = createNativeQuery(
					"update " + getMultilangTableName() + " set TEKST = ?, TEKSTOPI = ? where TEKST_KEY = ? and LANG = ?");

			// Each translation changes the row matching both TEKST_KEY and LANG; this method
			// issues no insert.
			for (Multilang ml : t.getTranslations()) {

				query.setParameter(1, ml.getTekst());
				query.setParameter(2, ml.getTekstopi());
				query.setParameter(3, t.getTekstKey());
				query.setParameter(4, ml.getLang());

				query.executeUpdate();
			}

		} catch (Exception e) {
			throw new DbErrorException("Възникна грешка при актуализиране на преводи за : ", e);
		}
		LOGGER.debug("SUCCESSFUL Промяна в базата на преводи за : {}", t);
		// Reached only after every update succeeded, so when an update fails merged keeps its
		// earlier translations.
		merged.setTranslations(t.getTranslations());
	}
}
