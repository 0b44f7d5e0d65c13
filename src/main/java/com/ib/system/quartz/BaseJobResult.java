/*
 * Holds the outcome of one job run as a numeric status plus a free-text comment, both mutable
 * after construction; getDescription turns the status into a Bulgarian label.
 */
package com.ib.system.quartz;

import com.ib.system.SysConstants;

import java.io.Serializable;

/**
 * Резултат от изпълнението на задача (Quartz job), който BaseJobListener записва в JOB_HISTORY.
 * Статус: SysConstants.CODE_ZNACHENIE_JOB_STATUS_*.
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
		// The three known status constants map to fixed text, and any other value falls to the
		// default branch, so status 7 yields "Статус 7" instead of an exception.
		switch (status) {
		case SysConstants.CODE_ZNACHENIE_JOB_STATUS_OK:
			return "Успешно изпълнение";
		case SysConstants.CODE_ZNACHENIE_JOB_STATUS_WARN:
			return "Изпълнение със забележка";
		case SysConstants.CODE_ZNACHENIE_JOB_STATUS_ERROR:
			return "Неуспешно изпълнение";
		default:
			return "Статус " + status;
		}
	}
}
