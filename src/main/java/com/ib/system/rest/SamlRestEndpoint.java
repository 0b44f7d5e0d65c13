/*
 * Implements both HTTP legs of a SAML login as a JAX-RS resource, with configuration, security
 * context, servlet objects, pages, user lookup and audit logging supplied by a subclass. samlLogin
 * builds a signed login request and returns it Base64-encoded in a JSON redirect description that
 * points at the identity provider. loginRequestResponse receives the provider's form post and
 * validates it through SamlProvider. It then looks up the user's Credential by the returned email,
 * authenticates it through the SecurityContext and answers with a See Other redirect to the
 * success or error page. Failures are reported through logOperation and end either in an
 * error-page redirect or in a 500 response.
 */
package com.ib.system.rest;

import com.ib.system.BaseSystemData;
import com.ib.system.db.JPA;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.saml.SamlException;
import com.ib.system.saml.SamlProvider;
import com.ib.system.saml.SamlUserInfo;

import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import javax.json.Json;
import javax.json.JsonObjectBuilder;
import javax.persistence.EntityManager;
import javax.security.enterprise.AuthenticationStatus;
import javax.security.enterprise.SecurityContext;
import javax.security.enterprise.authentication.mechanism.http.AuthenticationParameters;
import javax.security.enterprise.credential.Credential;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 *
 * SAML authentication
 */
public abstract class SamlRestEndpoint {

    /**
     * CODE_EAUTH_FAIL is the operation code passed to logOperation on every failure path of
     * loginRequestResponse.
     */
    public static final Long CODE_EAUTH_SUCCESS= 7L;
    public static final Long CODE_EAUTH_FAIL = 8L;

    private static final Logger LOGGER = LoggerFactory.getLogger(SamlRestEndpoint.class);

    /**
     * Supplies the settings handed to SamlProvider, including oauth.provider.address. An
     * IllegalAccessException is wrapped into a SamlException by samlLogin, but in
     * loginRequestResponse it ends in a plain 500 response, because only SamlException and
     * DbErrorException are redirected there.
     */
    protected abstract Properties loadSamlProviderPropeties() throws IllegalAccessException;

    @GET
    @Path("/login-saml")
    @Produces("application/json")
    public Response samlLogin() throws SamlException {
        LOGGER.info("Entering samlLogin ...");
        JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
        try {
            Properties properties = loadSamlProviderPropeties();
            SamlProvider provider = new SamlProvider(properties);
            Document signedSamlDocument = provider.sendSamlLoginRequest();
            // conver document to string
            StringWriter writer = new StringWriter(); 
            // An identity Transformer with no stylesheet writes the signed DOM out unchanged as
            // XML text, which is then Base64-encoded using the platform default charset from
            // getBytes.
            TransformerFactory tFactory = TransformerFactory.newInstance();
            Transformer transformer = tFactory.newTransformer();
            StreamResult result = new StreamResult(writer);
            transformer.transform(new DOMSource(signedSamlDocument), result);
            String samlRequest = Base64.getEncoder().encodeToString(writer.getBuffer().toString().getBytes());
            // The JSON body has three keys: type is always "redirect", location is the provider
            // address and SAMLRequest is the encoded request.
            String samlProviderURL = provider.getSamlProperty("oauth.provider.address");
            jsonObjectBuilder.add("type", "redirect");
            jsonObjectBuilder.add("location", samlProviderURL);
            jsonObjectBuilder.add("SAMLRequest", samlRequest);
            LOGGER.info("Entering samlLogin ...done!");
            return Response.ok(jsonObjectBuilder.build().toString()).build();
        } catch (SamlException | TransformerFactoryConfigurationError | TransformerException | IllegalAccessException e) {
            throw new SamlException(e.getMessage(), e.getCause());
        }
    }

    @POST
    @Path("/login-saml-response")
    public Response loginRequestResponse(@FormParam("SAMLResponse") String samlResponse, @FormParam("RelayState") String relayState) {
        LOGGER.info("Entering SAML login response:");
        LOGGER.info("SAML login response as BASE64 length:" + (samlResponse == null ? 0 : samlResponse.length()));
        LOGGER.info("RELAY STATE: " + relayState);

        HttpServletRequest request = getHttpServletRequest();
        String scheme = request.getScheme();
        String serverName = request.getServerName();
        int serverPort = request.getServerPort();
        String contextPath = request.getContextPath();

        String successPage = getSuccessPage();
        String errorPage = getErrorPage();
        String redirectURI = scheme + "://" + serverName + ":" + serverPort + contextPath;
        try {

            // A null or blank response is rejected before any provider settings are loaded.
            if (samlResponse == null || "".equals(samlResponse.trim())) {
                LOGGER.error("Missing samlResponse");
                logOperation(CODE_EAUTH_FAIL, 8L, -1L, -1L, null, "Missing samlResponse");
                return Response.seeOther(new URL(redirectURI + errorPage).toURI()).build();
            }

            Properties properties = loadSamlProviderPropeties();

            SamlProvider provider = new SamlProvider(properties);
            // A failure while accepting the response is a SamlException and ends in the error-page
            // redirect in the catch below.
            SamlUserInfo userInfo = provider.acceptSamlLoginResponse(samlResponse);

            List<Object> extensionList = userInfo.getExtensions();

            if (extensionList == null) {
                LOGGER.error("Missing extensionList");
                logOperation(CODE_EAUTH_FAIL, 8L, -1L, -1L, null, "Missing extensionList");
                return Response.seeOther(new URL(redirectURI + errorPage).toURI()).build();
            }

            LOGGER.info("Begin search for user by email in adm_user_certs.");
            
            EntityManager manager = JPA.getUtil().getEntityManager();
            Credential userCredentials;
            // The finally block releases the connection even when the lookup throws, so a
            // DbErrorException reaches the outer catch with the connection already closed.
            try {
                userCredentials = findUserByEmail(manager, userInfo.getEmail());
            } finally {
                JPA.getUtil().closeConnection();
            }
            
            LOGGER.info("Begin search for user by email in adm_user_certs - done!.");

            LOGGER.info("Start login into the system.");
            AuthenticationParameters authParms = AuthenticationParameters.withParams().credential(userCredentials);
            AuthenticationStatus authenticationStatus = getSecurityContext().authenticate(getHttpServletRequest(), getHttpServletResponse(), authParms);
            Response restResponse = null;
            // The four cases cover each AuthenticationStatus constant: SEND_CONTINUE and SUCCESS
            // go to the success page, while SEND_FAILURE and NOT_DONE go to the error page.
            switch (authenticationStatus) {
                case SEND_CONTINUE:
                    LOGGER.debug("SEND_CONTINUE: GoTo:" + redirectURI + successPage);
                    restResponse = Response.seeOther(new URL(redirectURI + successPage).toURI()).build();
                    break;
                case SEND_FAILURE:
                    LOGGER.debug("SEND_FAILURE: GoTo:" + redirectURI + errorPage);
                    restResponse = Response.seeOther(new URL(redirectURI + errorPage).toURI()).build();
                    break;
                case SUCCESS:
                    LOGGER.debug("SUCCESS: GoTo:" + redirectURI + successPage);
                    restResponse = Response.seeOther(new URL(redirectURI + successPage).toURI()).build();
                    break;
                case NOT_DONE:
                    LOGGER.debug("NOT_DONE: GoTo:" + redirectURI + errorPage);
                    restResponse = Response.seeOther(new URL(redirectURI + errorPage).toURI()).build();
                    break;
                default:
                    break;
            }

            return restResponse;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            logOperation(CODE_EAUTH_FAIL, 8L, -1L, -1L, null, e.getMessage());
            // Only SAML and database failures get an error-page redirect; any other exception,
            // such as a failure to load the properties, is answered with 500.
            if (e instanceof SamlException || e instanceof DbErrorException) {
                try {
                    return Response.seeOther(new URL(redirectURI + errorPage).toURI()).build();
                } catch (URISyntaxException | MalformedURLException e1) {
                    LOGGER.error(e1.getMessage());
                    logOperation(CODE_EAUTH_FAIL, 8L, -1L, -1L, null, e.getMessage());
                    return Response.serverError().build();
                }
            }

            return Response.serverError().build();
        }
    }


    /**
     * On failure it is called with CODE_EAUTH_FAIL as operation, 8 as status, -1 for both object
     * id and code, no canceled data and the reason as description.
     */
    protected abstract void logOperation(Long operation, Long status, Long objectId, Long objectCode, byte[] dataCanceled, String descr);

    protected abstract BaseSystemData getSystemData();

    protected abstract SecurityContext getSecurityContext();

    protected abstract HttpServletRequest getHttpServletRequest();

    protected abstract HttpServletResponse getHttpServletResponse();

    /**
     * Both pages are appended directly to the request's scheme, host, port and context path, so
     * they are given as paths within the application.
     */
    protected abstract String getSuccessPage();

    protected abstract String getErrorPage();

    /**
     * Returns the credential that loginRequestResponse passes to authenticate; a DbErrorException
     * thrown from here is answered with the error-page redirect.
     */
    protected abstract Credential findUserByEmail(EntityManager manager, String email) throws DbErrorException;

}
