package com.ib.system.auth;

import java.io.Serializable;

import javax.security.enterprise.credential.CallerOnlyCredential;

/**
 * Вход през eAuth (SAML): доставчикът на идентичност вече е удостоверил лицето,
 * затова се носи само идентификаторът му (напр. e-mail или ЕГН от SamlUserInfo).
 */
public class EAuthCredential extends CallerOnlyCredential implements Serializable {
	private static final long serialVersionUID = -4480339574214187066L;

	public EAuthCredential(String caller) {
		super(caller);
	}
}
