/*
 * Abstract base for session beans: subclasses supply system and user data, and the bean derives
 * the current language and user id from the user data, falling back when it is null. decodeItem
 * resolves classifier codes in that language.
 */
package com.ib.system;

import com.ib.system.exceptions.DbErrorException;

import java.io.Serializable;
import java.util.Date;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Базов клас за сесийните beans.
 * 
 */
public abstract class BaseBean implements Serializable {
	static final Logger LOGGER = LoggerFactory.getLogger(BaseBean.class);
	private static final long serialVersionUID = -5704975194538400536L;

	/**
	 * Read once at class load, so later changes to the JVM default zone are not seen here.
	 */
	private static final TimeZone timeZone = TimeZone.getDefault();
	
	public String decodeItem(Integer codeClassif, Integer code, Date date) throws DbErrorException {
		return getSystemData().decodeItem(codeClassif, code, getCurrentLang(), date);
	}

	protected abstract BaseSystemData getSystemData();
	protected abstract BaseUserData getUserData();

	/**
	 * @return код на езика
	 */
	public int getCurrentLang() {
		BaseUserData userData = getUserData();
		// Null user data yields CODE_DEFAULT_LANG, which is 1 (Bulgarian).
		return userData != null ? userData.getCurrentLang() : SysConstants.CODE_DEFAULT_LANG;
	}

	/**
	 * @return id на текущия потребител или null
	 */
	public Integer getCurrentUserId() {
		BaseUserData userData = getUserData();
		return userData != null ? userData.getUserId() : null;
	}
	
  public TimeZone getTimeZone() {
    return timeZone;
  }
}
