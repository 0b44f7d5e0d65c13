/*
 * Turns a container credential into an authenticated principal by handing it to a lookup hook
 * chosen by the credential's type; subclasses override these hooks, and each one here finds no
 * user. validate wraps a found user in an IBUserPrincipal with the single group
 * "authenticated-user" and otherwise returns the invalid result. Lookup failures reach the caller
 * as AuthenticationException, except the mail-code case, which becomes an invalid result.
 */
package com.ib.system.auth;

import com.ib.system.BaseUserData;
import com.ib.system.IBUserPrincipal;
import com.ib.system.exceptions.AuthenticationException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;

import javax.security.enterprise.credential.Credential;
import javax.security.enterprise.identitystore.CredentialValidationResult;
import javax.security.enterprise.identitystore.IdentityStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class IBIdentityStore implements IdentityStore {

	static final Logger LOGGER = LoggerFactory.getLogger( IBIdentityStore.class );

	//~ Methods ----------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Validates the credential through the find method matching its type.
	 *
	 * @param  credential the credential to validate
	 *
	 * @return
	 */
	@Override
	public CredentialValidationResult validate( Credential credential ) {
		LOGGER.debug( "IBIdentityStore.validations was called!!!!" );
		
		BaseUserData user = null;
		Optional<BaseUserData> optionalUser = Optional.empty();

		try {
			// These are separate if checks, not else-if, so a credential that matched several
			// types would keep the result of the last matching lookup.
			if(credential instanceof DBCredential) {
				optionalUser = findUserDB((DBCredential) credential);
			}
			if(credential instanceof RestCredential) {
				optionalUser = findUserREST((RestCredential) credential);
			}
			if(credential instanceof LDAPCredential) {
				optionalUser = findUserLDAP((LDAPCredential) credential);				
			}
			if(credential instanceof EAuthCredential) {
				optionalUser = findUserEAuth((EAuthCredential) credential);				
			}
		} catch (AuthenticationException e) {
			LOGGER.info("Authentication error code:" + e.getCode() + " Error Message:" + e.getMessage());
			// Only the mail-code case becomes an invalid result; every other
			// AuthenticationException is rethrown unchanged.
			if(e.getCode() == AuthenticationException.CODE_CHANGE_CODE_FROM_MAIL) {
				return CredentialValidationResult.INVALID_RESULT;
			}
			throw e;
		} catch (Exception e) {
			LOGGER.info(e.getMessage());
			throw new AuthenticationException(e);
		}
		
		
		if(optionalUser.isPresent()) {
			user = optionalUser.get();
			return 
					new CredentialValidationResult( new IBUserPrincipal(user), 
								   new HashSet<String>(Collections.singletonList("authenticated-user")) );

		}
		// Reached when the credential is none of the four types or the matching hook finds no
		// user.
		return CredentialValidationResult.INVALID_RESULT;
		 
	}
	
	/**
	 * Each default returns empty, so a credential type whose hook a subclass doesn't override is
	 * always rejected.
	 */
	protected Optional<BaseUserData> findUserREST(RestCredential credentials) throws AuthenticationException {return Optional.empty();}
	protected Optional<BaseUserData> findUserDB(DBCredential c) throws AuthenticationException {return Optional.empty();}
	protected Optional<BaseUserData> findUserLDAP(LDAPCredential c) throws AuthenticationException {return Optional.empty();}
	protected Optional<BaseUserData> findUserEAuth(EAuthCredential credentials) throws AuthenticationException {return Optional.empty();}

}
