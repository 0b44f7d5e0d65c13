package com.ib.system.useractivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Логване на активността на всички потребителите на системата. Необходимо е множество данни
 * да бъдат именно 
 * Set<UserActivityData>
 *
 */
public class UserActivityMap implements Serializable {

	private static final long serialVersionUID = -75379176019651361L;

	static final Logger LOGGER = LoggerFactory.getLogger(UserActivityMap.class);
	
	/**
	 * Карта, която пази за всяко IP множество (Set) с обекти UserActivityData - информация, 
	 * която пази свързаните индикации за активности на този потребител
	 */
	private Map<String, Set<UserActivityData>> ips;
	/**
	 * Карта, която пази всички записани индикации за активности. Ключът е sessionId
	 */
	private Map<String, UserActivityData> sessions;
	
	/**
	 * Конструктор на елемента
	 */
	public UserActivityMap() {
		this.ips = new HashMap<String, Set<UserActivityData>>();
		this.sessions = new HashMap<String, UserActivityData>();
	}
	
	/**
	 * Добавяне на елемент от данни за потребител
	 * @param u
	 */
	public void add(UserActivityData u) {
		LOGGER.debug("add() BEGIN ips.size()={}, sessions.size()={}, UserActivityData={}", ips.size(), sessions.size(), u);
		Set<UserActivityData> temp = ips.get(u.getUserIP());
		
		if ( temp == null ) {
			temp = new HashSet<UserActivityData>();
			ips.put(u.getUserIP(), temp);
		}
		temp.add(u);
		
		sessions.put(u.getSessionId(), u);
		LOGGER.debug("add() END   ips.size()={}, sessions.size()={}", ips.size(), sessions.size());
	}

	/**
	 * Метод, променящ идентификатора на сесията
	 * @param oldSessionId
	 * @param newSessionId
	 */
	public void changeSessionId(String oldSessionId, String newSessionId) {
		LOGGER.debug("changeSessionId() BEGIN ips.size()={}, sessions.size()={}", ips.size(), sessions.size());
		UserActivityData u = sessions.get(oldSessionId);
		
		if ( u != null ) {
			LOGGER.debug("changeSessionId() affected UserActivityData={}", u);
			u.setSessionId(newSessionId);
			sessions.remove(oldSessionId);
			sessions.put(newSessionId, u);
		}
		LOGGER.debug("changeSessionId() END   ips.size()={}, sessions.size()={}", ips.size(), sessions.size());
	}
	
	/**
	 * Проверка дали дадения userId има активна сесия от IP, различно от userIP
	 * @param userId
	 * @return дадената сесия ако е открита
	 */
	public UserActivityData check(String userIP, Integer userId) {
		LOGGER.debug("check() userIP={}, userId={}", userIP, userId);
		for ( Map.Entry<String, UserActivityData> entry : sessions.entrySet() ) {
	        UserActivityData value = entry.getValue();
	        
	        if ( value.getUserId().equals(userId) && !value.getUserIP().equals(userIP) ) {
	        	LOGGER.debug("check() FOUND={}", value);
	        	return value;
	        }
	    }
		LOGGER.debug("check() NOT FOUND");
		return null;
	}
	
	/**
	 * Изчистване на всички данни
	 */
	public void clearAllSessions() {
		LOGGER.debug("clearAllSessions() BEFORE ips.size()={}, sessions.size()={}", ips.size(), sessions.size());
		ips.clear();
		sessions.clear();
	}

	/**
	 * @return списък на сесиите, подреден по време на логване
	 */
	public List<UserActivityData> getAsList() {
		List<UserActivityData> list = new ArrayList<UserActivityData>(sessions.values());
		
		list.sort((u1, u2) -> u1.getWhenIsLogged().compareTo(u2.getWhenIsLogged()));
		return list;
	}
	
	/**
	 * Брой на IP адресите
	 * @return
	 */
	public int getCountIP() {
		return ips.size();
	}
	
	public int getCountSession() {
		return sessions.size();
	}
	
	/**
	 * Премахва от списъка на сесиите всичко, съответстващо на подадения userIp
	 * @param userIp
	 */
	public void removeByIP(String userIp) {
		LOGGER.debug("removeByIP() userIp={}", userIp);
		Set<UserActivityData> temp = ips.get(userIp);
		
		if ( temp == null || temp.isEmpty() ) {
			LOGGER.debug("removeByIP() user associated with userIp={} not found", userIp);
			return;
		}
		ips.remove(userIp);
		for ( UserActivityData u : temp ) {
			sessions.remove(u.getSessionId());
			LOGGER.debug("removeByIP() REMOVED UserActivityData={}", u);
		}
		
	}

	/**
	 * Премахва от списъка на активните потребители всичко свързано с подадения sessionId
	 * @param sessionId
	 */
	public void removeBySessionId(String sessionId) {
		LOGGER.debug("removeBySessionId() sessionId={}", sessionId);
		
		UserActivityData u = sessions.get(sessionId);
		if (u == null) {
			LOGGER.debug("removeBySessionId() user associated with sessionId={} not found", sessionId);
			return;
		} 
		sessions.remove(sessionId);
		Set<UserActivityData> temp = ips.get(u.getUserIP());
		if (temp != null) {
			temp.remove(u);
			LOGGER.debug("removeBySessionId() REMOVED UserActivityData={}", u);
			
			if (temp.isEmpty()) {
				ips.remove(u.getUserIP());
			}
		}
	}
}
