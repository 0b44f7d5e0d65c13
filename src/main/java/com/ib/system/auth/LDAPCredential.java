/*
 * Username and password credential with no added state or logic; only its type differs from the
 * parent.
 */
package com.ib.system.auth;

import javax.security.enterprise.credential.Password;
import javax.security.enterprise.credential.UsernamePasswordCredential;

public class LDAPCredential extends UsernamePasswordCredential {

	public LDAPCredential(String callerName, Password password) {
		super(callerName, password);
	}

	/**
	 * The parent wraps this plain string as a Password.
	 */
	public LDAPCredential(String callerName, String password) {
		super(callerName, password);
	}


}
