package com.ib.system.auth;

import java.io.Serializable;

import javax.security.enterprise.credential.UsernamePasswordCredential;

/**
 * Encapsulates login name of the user + password in case of DB login strategy
 */
public class DBCredential extends UsernamePasswordCredential  implements Serializable {
	private static final long serialVersionUID = -8719115573032951162L;
	private String codeFromMail;
		private Integer idUser;
		private boolean codeForLoadingReq;


	public DBCredential(String callerName, String password) {
		super(callerName, password);
	}


	/**
	 * @return the codeFromMail
	 */
	public String getCodeFromMail() {
		return codeFromMail;
	}


	/**
	 * @param codeFromMail the codeFromMail to set
	 */
	public void setCodeFromMail(String codeFromMail) {
		this.codeFromMail = codeFromMail;
	}
	
	
	public Integer getIdUser() {
		return idUser;
	}


	public void setIdUser(Integer idUser) {
		this.idUser = idUser;
	}


	public boolean isCodeForLoadingReq() {
		return codeForLoadingReq;
	}


	public void setCodeForLoadingReq(boolean codeForLoadingReq) {
		this.codeForLoadingReq = codeForLoadingReq;
	}




}
