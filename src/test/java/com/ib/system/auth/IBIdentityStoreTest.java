/*
 * Tests IBIdentityStore.validate through an anonymous subclass whose four lookup hooks all
 * delegate to one helper that records which hook ran. The login text steers the helper: "unknown"
 * gives an empty result, "code" followed by a number throws AuthenticationException with that
 * number, and anything else gives a user whose login is the caller name.
 */
package com.ib.system.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ib.system.BaseUserData;
import com.ib.system.exceptions.AuthenticationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.security.enterprise.credential.Credential;
import javax.security.enterprise.identitystore.CredentialValidationResult;

import org.junit.jupiter.api.Test;

class IBIdentityStoreTest {

	/**
	 * JUnit makes a new instance for each test method, so this list starts empty in each test.
	 */
	private final List<String> calls = new ArrayList<>();

	/** Приложението дава само търсенето на потребителя за всеки вид вход. */
	private final IBIdentityStore store = new IBIdentityStore() {
		@Override
		protected Optional<BaseUserData> findUserDB(DBCredential c) {
			return find("DB", c.getCaller());
		}

		@Override
		protected Optional<BaseUserData> findUserREST(RestCredential c) {
			return find("REST", c.getCaller());
		}

		@Override
		protected Optional<BaseUserData> findUserLDAP(LDAPCredential c) {
			return find("LDAP", c.getCaller());
		}

		@Override
		protected Optional<BaseUserData> findUserEAuth(EAuthCredential c) {
			return find("EAUTH", c.getCaller());
		}
	};

	/**
	 * The hook name is recorded before any exception, so throwing calls are recorded too.
	 */
	private Optional<BaseUserData> find(String kind, String login) {
		calls.add(kind);
		if (login.startsWith("code")) {
			// "code10" becomes substring "10", so the exception code is 10.
			throw new AuthenticationException(Integer.parseInt(login.substring(4)), 6001);
		}
		return "unknown".equals(login) ? Optional.empty() : Optional.of(new BaseUserData(6001, login, "saml6000 user") {
			private static final long serialVersionUID = 1L;
		});
	}

	@Test
	void validateDispatchesEachCredentialType() {
		// One credential per type, in the same order as the hooks, which the call list at the end
		// checks.
		Credential[] creds = { new DBCredential("saml6000db", "x"), new RestCredential("saml6000rest", "x"), new LDAPCredential("saml6000ldap", "x"),
				new EAuthCredential("saml6000@localhost") };
		String[] callers = { "saml6000db", "saml6000rest", "saml6000ldap", "saml6000@localhost" };
		for (int i = 0; i < creds.length; i++) {
			CredentialValidationResult r = store.validate(creds[i]);
			assertEquals(CredentialValidationResult.Status.VALID, r.getStatus());
			assertEquals(callers[i], r.getCallerPrincipal().getName());
			// Every valid result must carry the "authenticated-user" group, whatever the
			// credential type.
			assertEquals(true, r.getCallerGroups().contains("authenticated-user"));
		}
		assertEquals(List.of("DB", "REST", "LDAP", "EAUTH"), calls);

		// An empty lookup gives the shared INVALID_RESULT instance itself, not an equal copy.
		assertSame(CredentialValidationResult.INVALID_RESULT, store.validate(new EAuthCredential("unknown")));
		// код 10 (смяна на кода от писмото) е неуспешен вход, другите грешки продължават нагоре
		assertSame(CredentialValidationResult.INVALID_RESULT, store.validate(new DBCredential("code10", "x")));
		// "code2" gives code 2, which is not turned into INVALID_RESULT and instead propagates out
		// of validate.
		assertEquals(AuthenticationException.CODE_WRONG_PASSWORD, assertThrows(AuthenticationException.class, () -> store.validate(new DBCredential("code2", "x"))).getCode());
	}
}
