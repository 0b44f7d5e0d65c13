package com.ib.system.db;

import com.ib.system.exceptions.BaseException;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.utils.SearchUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Стандартен начин за достъп до базата данни !!!!
 * {@link JPA#getUtil()}
 * Example:
 * <pre>
 * <code>
 *     Query query = JPA.getUtil().getEntityManager().createNativeQuery(select);
 * </code>
 * </pre>
 * Смяна на транзакция и извличане на DB Vendor
 * {@link JPA#begin()} {@link JPA#commit()} {@link JPA#rollback()} {@link JPA#getDbVendorName()}
 */
public class JPA {
	/** Името на основния persistence-unit от persistence.xml */
	public static final String MAIN_UNIT_NAME = "hibernate";

	private static JPA jpa;

	private static final Logger LOGGER = LoggerFactory.getLogger(JPA.class);

	private static Map<String, JPA> map = new HashMap<>();

	/**
	 * Проверява връзката към БД за подадения persistence-unit.
	 * @return съобщение за грешка или null при успех
	 */
	public static String checkConnection(String unitName) {
		String error = null;
		boolean inited = false;
		try {
			error = getUtil(unitName).initError;
			if (error != null) {
				throw new IllegalStateException(error);
			}
			// inited becomes true only after initError is checked, so a unit that never got a
			// factory is not rolled back, logged or closed here.
			inited = true;
			// An empty begin/commit makes the factory actually open a connection and release it.
			getUtil(unitName).begin();
			getUtil(unitName).commit();
		} catch (Exception e) {
			error = e.getMessage();
			if (inited) {
				getUtil(unitName).rollback();
			}
			if (inited) {
				LOGGER.error(e.getMessage(), e);
			}
		} finally {
			if (inited) {
				// Closing drops this thread's EntityManager, so the check leaves nothing bound to
				// the calling thread.
				getUtil(unitName).closeConnection();
			}
		}

		return error;
	}
	/**
	 * Достъп до базата данни за персистентните класове установени в persistence-unit <code>hibernate</code>.
	 */
	public static synchronized JPA getUtil() {
		if (jpa == null) {
			jpa = new JPA(MAIN_UNIT_NAME, false);
		}
		return jpa;
	}

	/**
	 * Достъп до базата данни за персистентните класове,
	 * които са установени в persistence-unit <code>unitName</code>.
	 */
	public static synchronized JPA getUtil(String unitName) {
		// Null and the main unit name both map to the shared singleton. Every other unit is kept
		// in the map.
		if (unitName == null || unitName.equals(JPA.MAIN_UNIT_NAME)) {
			return getUtil();
		}

		// успешно инициализираните инстанции се пазят по име на persistence-unit
		JPA other = map.get(unitName);
		if (other == null) {
			other = new JPA(unitName, true);
			// Only an instance created without error is cached. A failed unit is built again on
			// the next call and reports its error again.
			if (other.initError == null) {
				map.put(unitName, other);
			}
		}
		return other;
	}

	public static synchronized void shutdown() {
		LOGGER.info("Shutting down ALL EntityManagerFactories ...");
		try {
			if (jpa != null) {
				// Closed instances are discarded, and the next getUtil call builds a new factory.
				jpa.emf.close();
				jpa = null;
			}

			for (JPA t : map.values()) {
				t.emf.close();
			}
			map.clear();
		} catch (Exception e) {
			LOGGER.error("Възникна системна грешка при спиране на връзката с БД.", e);
		}
	}

	public static synchronized void shutdown(String unitName) {
		LOGGER.info("Shutting down EntityManagerFactory for UnitName={}", unitName);
		try {
			JPA t = map.get(unitName);
			if (t != null) {
				map.remove(unitName);
				t.emf.close();
			}
		} catch (Exception e) {
			LOGGER.error("Възникна системна грешка при спиране на връзката с БД.", e);
		}
	}

	private EntityManagerFactory emf;

	/** в случай на инициализационна грешка тук е указано съобщението на грешка */
	private String initError;

	ThreadLocal<EntityManager> threadLocal = new ThreadLocal<>();

	private JPA(String unitName, boolean dbProps) {

		LOGGER.info("EntityManagerFactory Initialization for UnitName={}", unitName);

		try {
			emf = Persistence.createEntityManagerFactory(unitName);
		} catch (Exception fileEx) {
			LOGGER.error("Error in createEntityManagerFactory!", fileEx);
			fileEx.printStackTrace();
			initError = fileEx.getMessage();

			// При неуспешна инициализация настройките се четат от MODEL_PERSISTENCE през основния persistence-unit
			if (!MAIN_UNIT_NAME.equals(unitName) && dbProps) {

				LOGGER.info("Using DB Persistence Configuration for UnitName={}", unitName);

				// ако няма активна транзакция, връзката се затваря след четенето
				boolean isActive = getUtil().getEntityManager().getTransaction().isActive();

				// The fallback borrows the main unit's EntityManager bound to this thread. It is
				// closed afterwards only if the caller had no transaction open, so a transaction
				// already running on this thread is not cut off.
				try {
					Query query = getUtil().getEntityManager().createNativeQuery(
							"select p.PROP_KEY, p.PROP_VAL from MODEL_AIS a inner join MODEL_PERSISTENCE p on p.AIS_ID = a.AIS_ID where a.UNIT_NAME = ?")
							.setParameter(1, unitName);

					@SuppressWarnings("unchecked")
					List<Object[]> props = query.getResultList();

					// When no rows are found, the original creation error stays in initError.
					if (!props.isEmpty()) {

						Map<String, String> properties = new HashMap<>();

						for (Object[] prop : props) {
							properties.put(SearchUtils.asString(prop[0]), SearchUtils.asString(prop[1]));
						}

						// The factory is built from the main unit's persistence.xml entry, with
						// the database rows for the requested unit name overriding its properties.
						emf = Persistence.createEntityManagerFactory(MAIN_UNIT_NAME, properties);
						initError = null;
					}
				} catch (Exception dbEx) {
					// Both messages are kept, so the log shows why the file setup failed and why
					// the database fallback failed.
					initError = initError + " MODEL_PERSISTENCE:" + dbEx.getMessage();
				} finally {
					if (!isActive) {
						getUtil().closeConnection();
					}
				}
			}
		}

		if (initError == null) {
			LOGGER.info("EntityManagerFactory for UnitName={} Initialized Successfully", unitName);
		} else {
			LOGGER.error("EntityManagerFactory for UnitName={} Initialization ERROR:{}", unitName, initError);
		}
	}

	/**
	 * Отваря транзакция на базата данни.
	 */
	public void begin() throws DbErrorException {
		try {
			getEntityManager().getTransaction().begin();
		} catch (Exception e) {
			throw new DbErrorException(e);
		}
	}

	/**
	 * Затваря текущата сесия към базата данни.
	 */
	public void closeConnection() {
		try {
			EntityManager entityManager = threadLocal.get();
			if (entityManager != null) {
				if (entityManager.isOpen()) {
					entityManager.close();
				}
				// The entry is removed even when the manager was already closed, so the next
				// getEntityManager creates a fresh one.
				threadLocal.remove();
			}
		} catch (Exception e) {
			LOGGER.error("Възникна системна грешка при затваряне на сесия към БД.", e);
		}
	}

	/**
	 * Потвърждава текущата транзакция.
	 */
	public void commit() throws DbErrorException {
		try {
			getEntityManager().getTransaction().commit();
		} catch (Exception e) {
			throw new DbErrorException(e);
		}
	}
	/**
	 * Синхронизира persistence-context с базата данни, без да commit-ва транзакцията.
	 */
	public void flush() throws DbErrorException {
		try {
			getEntityManager().flush();
		} catch (Exception e) {
			throw new DbErrorException(e);
		}
	}

	/**
	 * Извлича DB Vendor за текущата настройка.
	 */
	public String getDbVendorName() {
		try {
			Object object = emf.getProperties().get("db.vendor.name");
			// A missing vendor property is logged and the method returns null, so callers must
			// handle null.
			if (object == null) {
				throw new NullPointerException("Unknown DB Vendor !!!");
			}
			return ((String) object).toUpperCase();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return null;
	}

	/**
	 * Връща EntityManager-а на текущата нишка, като го създава при нужда.
	 */
	public EntityManager getEntityManager() {
		// в рамките на нишката се ползва един и същ entityManager
		EntityManager entityManager = threadLocal.get();
		// Each thread gets one EntityManager per JPA instance, and it stays bound until
		// closeConnection. Callers outside runInTransaction/runWithClose must close it themselves.
		if (entityManager == null) {
			entityManager = emf.createEntityManager();
			threadLocal.set(entityManager);
		}
		return entityManager;
	}

	public String getProperty(String key) {
		try {
			Object object = emf.getProperties().get(key);
			if (object == null) {
				throw new NullPointerException("Unknown key=" + key);
			}
			return String.valueOf(object);
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		// Never returns null: an absent key gives a marker text that contains the key.
		return "UKNOWN KEY=" + key;
	}
	/** Проверява дали обектът е в текущия persistence-context. */
	public boolean isAttached(Object entity) {
		return getEntityManager().contains(entity);
	}

	/** Проверява дали обектът е зареден. */
	public boolean isLoaded(Object entity) {
		return getEntityManager().getEntityManagerFactory().getPersistenceUnitUtil().isLoaded(entity);
	}

	/**
	 * Отменя текущата транзакция, без да закрива сесията.
	 */
	public void rollback() {
		try {
			// Failures here are only logged, so rollback can be called from catch blocks without
			// hiding the original exception.
			getEntityManager().getTransaction().rollback();
		} catch (Exception e) {
			LOGGER.error("Възникна системна грешка при изпълнение на rollback().", e);
		}
	}

	public void runInTransaction(UnitOfWork unit) throws BaseException {
		try {
			begin();
			unit.execute();
			commit();

		} catch (BaseException e) {
			// A BaseException passes through unchanged and any other exception is wrapped. In both
			// cases the transaction is rolled back and the thread's EntityManager is closed.
			rollback();
			throw e;
		} catch (Exception e) {
			rollback();
			throw new BaseException(e);
		} finally {
			closeConnection();
		}
	}

	/**
	 * Gives the same closing guarantee without opening a transaction; the unit handles its own.
	 */
	public void runWithClose(UnitOfWork unit) throws BaseException {
		try {
			unit.execute();
		} catch (BaseException e) {
			throw e;
		} catch (Exception e) {
			throw new BaseException(e);
		} finally {
			closeConnection();
		}
	}

	public static interface UnitOfWork {
		public void execute() throws BaseException;
	}

}
