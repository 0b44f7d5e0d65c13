package com.ib.system.quartz;

import java.io.Serializable;

/**
 * Резултат от изпълнението на задача (Quartz job), който BaseJobListener записва в JOB_HISTORY.
 * Статус: 1 - успешно, 2 - частично, 3 - грешка.
 */
public class BaseJobResult implements Serializable {
	private static final long serialVersionUID = 2817260563093011442L;

	private int status;
	private String comment;

	public BaseJobResult(int status, String comment) {
		this.status = status;
		this.comment = comment;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return описание на статуса
	 */
	public String getDescription() {
		switch (status) {
		case 1:
			return "Успешно изпълнение";
		case 2:
			return "Частично изпълнение";
		case 3:
			return "Грешка при изпълнение";
		default:
			return "Статус " + status;
		}
	}
}
