/*
 * Tests SamlRestEndpoint through a subclass that replaces the application and container hooks:
 * settings come from SamlProviderTest, users are found by USERNAME in ADM_USERS, and login goes
 * through an IBIdentityStore. A proxy SecurityContext validates each credential with that store
 * and records who logged in, and a proxy request answers only the calls that build the redirect
 * URL. samlLogin is checked for a signed AuthnRequest, and loginRequestResponse for a 303 redirect
 * to the success or the error page.
 */
package com.ib.system.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ib.system.BaseSystemData;
import com.ib.system.BaseUserData;
import com.ib.system.TestDb;
import com.ib.system.auth.EAuthCredential;
import com.ib.system.auth.IBIdentityStore;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.saml.SamlProviderTest;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import javax.json.Json;
import javax.json.JsonObject;
import javax.persistence.EntityManager;
import javax.security.enterprise.AuthenticationStatus;
import javax.security.enterprise.SecurityContext;
import javax.security.enterprise.authentication.mechanism.http.AuthenticationParameters;
import javax.security.enterprise.credential.Credential;
import javax.security.enterprise.identitystore.CredentialValidationResult;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class SamlRestEndpointTest {

	/**
	 * Loaded once in init and handed to every Endpoint through loadSamlProviderPropeties.
	 */
	private static Properties props;

	/** Приложението: потребителят се търси по e-mail (тук USERNAME), входът минава през IBIdentityStore. */
	static class Endpoint extends SamlRestEndpoint {
		/**
		 * Per instance: the operation codes passed to logOperation and the callers the
		 * SecurityContext let in.
		 */
		final List<Long> operations = new ArrayList<>();
		final List<String> loggedIn = new ArrayList<>();

		final IBIdentityStore store = new IBIdentityStore() {
			@Override
			protected Optional<BaseUserData> findUserEAuth(EAuthCredential c) {
				// Builds the user from the caller set by findUserByEmail, the USER_ID as text,
				// e.g. "6001" gives user 6001.
				return Optional.of(new BaseUserData(Integer.valueOf(c.getCaller()), "saml6000@localhost", "saml6000 user") {
					private static final long serialVersionUID = 1L;
				});
			}
		};

		@Override
		protected Properties loadSamlProviderPropeties() {
			return props;
		}

		@Override
		protected Credential findUserByEmail(EntityManager manager, String email) throws DbErrorException {
			// Here USERNAME holds the e-mail, so 'saml6000@localhost' finds user 6001 from init.
			List<?> ids = manager.createNativeQuery("select USER_ID from ADM_USERS where USERNAME = ?1").setParameter(1, email).getResultList();
			if (ids.isEmpty()) {
				// No match ends the lookup with DbErrorException.
				throw new DbErrorException("Няма потребител с e-mail " + email);
			}
			return new EAuthCredential(ids.get(0).toString());
		}

		/** Контейнерът: удостоверява с хранилището на идентичности. */
		@Override
		protected SecurityContext getSecurityContext() {
			// Every call is handled as authenticate(request, response, parameters), with the
			// credential in the third argument.
			return (SecurityContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SecurityContext.class }, (p, m, a) -> {
				CredentialValidationResult r = store.validate(((AuthenticationParameters) a[2]).getCredential());
				if (r.getStatus() != CredentialValidationResult.Status.VALID) {
					// An invalid credential gives SEND_FAILURE and adds nobody to loggedIn.
					return AuthenticationStatus.SEND_FAILURE;
				}
				loggedIn.add(r.getCallerPrincipal().getName());
				return AuthenticationStatus.SUCCESS;
			});
		}

		@Override
		protected HttpServletRequest getHttpServletRequest() {
			return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> {
				switch (m.getName()) {
				case "getScheme": return "http";
				case "getServerName": return "localhost";
				case "getServerPort": return 8080;
				case "getContextPath": return "/app";
				default: throw new UnsupportedOperationException(m.getName());
				}
			});
		}

		@Override
		protected HttpServletResponse getHttpServletResponse() {
			return null;
		}

		@Override
		protected String getSuccessPage() {
			return "/pages/main.xhtml";
		}

		@Override
		protected String getErrorPage() {
			return "/login.xhtml?eauth=error";
		}

		@Override
		protected void logOperation(Long operation, Long status, Long objectId, Long objectCode, byte[] dataCanceled, String descr) {
			// Only the operation code is kept, which is all the tests check.
			operations.add(operation);
		}

		@Override
		protected BaseSystemData getSystemData() {
			return null;
		}
	}

	@BeforeAll
	static void init() throws Exception {
		// Must run before any Endpoint is used, since loadSamlProviderPropeties returns this
		// static field.
		props = SamlProviderTest.samlProperties();
		TestDb.init();
		// Delete before insert so a rerun does not clash with user 6001 from before.
		TestDb.exec("delete from ADM_USERS where USER_ID = 6001", "insert into ADM_USERS (USER_ID, USERNAME, NAMES) values (6001, 'saml6000@localhost', 'saml6000 user')");
	}

	@Test
	void samlLoginReturnsSignedAuthnRequest() throws Exception {
		// The entity is a JSON string with the IdP address in location and the request in
		// SAMLRequest.
		JsonObject json = Json.createReader(new StringReader((String) new Endpoint().samlLogin().getEntity())).readObject();
		assertEquals(SamlProviderTest.IDP, json.getString("location"));

		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		// SAMLRequest is the Base64 of the XML; namespace awareness is needed for the lookups by
		// namespace and for signature validation.
		Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(Base64.getDecoder().decode(json.getString("SAMLRequest"))));
		Element root = doc.getDocumentElement();
		assertEquals("samlp:AuthnRequest", root.getTagName());
		assertEquals("urn:oasis:names:tc:SAML:2.0:protocol", root.getNamespaceURI());
		assertEquals(SamlProviderTest.IDP, root.getAttribute("Destination"));
		// The Service element of the eauth extension must carry the configured service OID.
		assertEquals("2.16.100.1.1.6000.1", doc.getElementsByTagNameNS("urn:bg:egov:eauth:1.0:saml:ext", "Service").item(0).getTextContent());

		KeyStore ks = KeyStore.getInstance("PKCS12");
		// The SP certificate is read from the keystore named in props (alias "sp", password
		// "pass") and must validate the Signature element.
		try (FileInputStream in = new FileInputStream(props.getProperty("oauth.sign.keystore.location"))) {
			ks.load(in, "pass".toCharArray());
		}
		Certificate cert = ks.getCertificate("sp");
		DOMValidateContext ctx = new DOMValidateContext(cert.getPublicKey(), doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature").item(0));
		assertTrue(XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx).validate(ctx));
	}

	@Test
	void loginRequestResponseRedirects() throws Exception {
		Endpoint ok = new Endpoint();
		// 303 sends the browser on with GET; the location is scheme, host and port from the
		// request, then context path and success page.
		Response r = ok.loginRequestResponse(SamlProviderTest.response(props, "Success", "saml6000@localhost", true), "state");
		assertEquals(303, r.getStatus());
		assertEquals("http://localhost:8080/app/pages/main.xhtml", r.getLocation().toString());
		assertEquals(List.of("saml6000@localhost"), ok.loggedIn);
		// A response with an extra Extensions element and no state must still reach the success
		// page.
		r = ok.loginRequestResponse(SamlProviderTest.response(props, "Success", "saml6000@localhost", true, "<samlp:Extensions/>", ""), null);
		assertEquals("http://localhost:8080/app/pages/main.xhtml", r.getLocation().toString());

		String error = "http://localhost:8080/app/login.xhtml?eauth=error";
		Endpoint missing = new Endpoint();
		// A blank response goes to the error page and logs CODE_EAUTH_FAIL once.
		assertEquals(error, missing.loginRequestResponse(" ", null).getLocation().toString());
		assertEquals(List.of(SamlRestEndpoint.CODE_EAUTH_FAIL), missing.operations);

		Endpoint failed = new Endpoint();
		// An AuthnFailed status with no user goes to the error page and logs nobody in.
		assertEquals(error, failed.loginRequestResponse(SamlProviderTest.response(props, "AuthnFailed", null, true), null).getLocation().toString());
		assertTrue(failed.loggedIn.isEmpty());
	}
}
