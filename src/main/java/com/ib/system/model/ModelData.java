package com.ib.system.model;

import com.ib.system.db.JPA;
import com.ib.system.utils.SearchUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Данни за модела (АИС) на системата от таблица MODEL_AIS.
 */
public final class ModelData {

	private static final Logger LOGGER = LoggerFactory.getLogger(ModelData.class);

	private ModelData() {
	}

	/**
	 * @return AIS_ID на модела на системата (редът в MODEL_AIS с UNIT_NAME на основния persistence-unit) или null
	 */
	public static Integer getSystemModelId() {
		JPA jpa = JPA.getUtil();
		// ако няма активна транзакция, връзката се затваря след четенето
		boolean isActive = false;
		try {
			isActive = jpa.getEntityManager().getTransaction().isActive();
			@SuppressWarnings("unchecked")
			List<Object> rows = jpa.getEntityManager()
					.createNativeQuery("select AIS_ID from MODEL_AIS where UNIT_NAME = ? order by AIS_ID")
					.setParameter(1, JPA.MAIN_UNIT_NAME).getResultList();
			return rows.isEmpty() ? null : SearchUtils.asInteger(rows.get(0));
		} catch (Exception e) {
			LOGGER.error("Грешка при търсене на модела на системата в MODEL_AIS", e);
			return null;
		} finally {
			if (!isActive) {
				jpa.closeConnection();
			}
		}
	}
}
