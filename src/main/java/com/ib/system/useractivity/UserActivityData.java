package com.ib.system.useractivity;

import java.io.Serializable;
import java.util.Date;

/**
 * Клас, който ще държи данни за сесия
 *  userIP     -  IP - адреса на потребителя
 *  userId     - ID на потребителя
 *  sessionId  - сесията на потребителя на съответния IP адрес
 *  whenIsLogged - кога е логнат
 *
 */
public class UserActivityData implements Serializable {

	private static final long serialVersionUID = -5060967104175185783L;

	private Integer userId;
	private String userIP;
	private String sessionId;
	private Date whenIsLogged = new Date();	// зарежда се при логване
	private String clientBrowser;
	private String clientOS;
	private Date   lastActive;	// кога за последен път е имало активност от този потребител
	
	
	/**
	 * Конструктор на данните
	 * @param userId
	 * @param userIP
	 * @param sessionId
	 */
	public UserActivityData(Integer userId, String userIP, String sessionId, String clientBrowser, String clientOS) {
		this.userId = userId;
		this.userIP = userIP;
		this.sessionId = sessionId;
		this.clientBrowser = clientBrowser;
		this.clientOS = clientOS;
	}
	
	public String getClientBrowser() {
		return clientBrowser;
	}
	public String getClientOS() {
		return clientOS;
	}
	public Date getLastActive() {
		return lastActive;
	}
	public String getSessionId() {
		return sessionId;
	}
	public Integer getUserId() {
		return userId;
	}

	public String getUserIP() {
		return userIP;
	}

	public Date getWhenIsLogged() {
		return whenIsLogged;
	}

	public void setLastActive(Date lastActive) {
		this.lastActive = lastActive;
	}

	/**
	 * Този метод не е публичен
	 * @param sessionId the sessionId to set
	 */
	 void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	 }

	@Override
	public String toString() {
		return "UserActivityData [userId=" + userId + ", userIP=" + userIP
				+ ", sessionId=" + sessionId + ", whenIsLogged=" + whenIsLogged
				+ ", clientBrowser=" + clientBrowser + ", clientOS=" + clientOS + "]";
	}
	 
	 
	 

}
