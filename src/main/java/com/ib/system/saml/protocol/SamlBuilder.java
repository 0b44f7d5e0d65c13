/*
 * Builds an outgoing SAML 2.0 AuthnRequest as a DOM document, and reads an incoming SAML Response
 * document into a SamlUserInfo. Both methods read oauth.* keys from the one Properties object that
 * the constructor accepts, and the constructor rejects a null or empty object. buildSamlRequest
 * fills JAXB types and marshals them with a context that covers three ObjectFactory registries.
 * acceptSamlLoginResponse first verifies the XML signatures against certificates in a keystore. It
 * then unmarshals with the caller's JAXBContext, checks status, time window and audience, and
 * copies names, e-mail and NameID into the result.
 */
package com.ib.system.saml.protocol;

import com.ib.system.saml.SamlException;
import com.ib.system.saml.SamlUserInfo;
import com.ib.system.saml.jaxb.AssertionType;
import com.ib.system.saml.jaxb.AttributeStatementType;
import com.ib.system.saml.jaxb.AttributeType;
import com.ib.system.saml.jaxb.AudienceRestrictionType;
import com.ib.system.saml.jaxb.AuthnRequestType;
import com.ib.system.saml.jaxb.ConditionAbstractType;
import com.ib.system.saml.jaxb.ConditionsType;
import com.ib.system.saml.jaxb.EncryptedElementType;
import com.ib.system.saml.jaxb.ExtensionsType;
import com.ib.system.saml.jaxb.NameIDType;
import com.ib.system.saml.jaxb.ObjectFactory;
import com.ib.system.saml.jaxb.ResponseType;
import com.ib.system.saml.jaxb.StatementAbstractType;
import com.ib.system.saml.jaxb.StatusCodeType;
import com.ib.system.saml.jaxb.StatusType;
import com.ib.system.saml.jaxb.SubjectConfirmationType;
import com.ib.system.saml.jaxb.egov.RequestedServiceType;
import com.ib.system.saml.util.UniqueSAMLGenerator;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * Create SAML consumer service request.
 * </p>
 *
 */
public class SamlBuilder {

	private static final String STATUS_CODE_RESPONDER = "urn:oasis:names:tc:SAML:2.0:status:Responder";
	/**
	 * Only this exact status value marks a response as recognized; any other code, or none, leaves
	 * recognized false without an exception.
	 */
	private static final String STATUS_CODE_SUCCESS = "urn:oasis:names:tc:SAML:2.0:status:Success";
	private static final String STATUS_CODE_AUTHN_FAILED = "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed";
	
	private static final String E_IDENTIFIER_EGN = "urn:egov:bg:eauth:1.0:attributes:eIdentifier:EGN";
	/**
	 * Attribute names are compared with equals against AttributeType.getName(), so they must match
	 * exactly, including case.
	 */
	private static final String E_IDENTIFIER_PERSON_NAMES_LATIN = "urn:egov:bg:eauth:1.0:attributes:personNamesLatin";
	private static final String E_IDENTIFIER_EMAIL = "urn:egov:bg:eauth:1.0:attributes:eMail";

	/**
	 * Set only by the constructor, which guarantees it is non-null and non-empty. Each lookup
	 * calls trim() on getProperty's result, so an absent key fails with NullPointerException.
	 */
	private Properties samlProperties;

	/**
	 * Creates instance of {@link SamlBuilder}
	 * 
	 * @param samlProperties
	 *            - properties describing the system environment.
	 *
	 * @throws SamlException
	 *             - if samlProperties is null or empty
	 */
	public SamlBuilder(Properties samlProperties) throws SamlException {
		if (samlProperties == null) {
			throw new SamlException("SAML properties can not be null");
		}

		// A null or empty object is rejected here so that both methods can read keys without
		// checking the object itself.
		if (samlProperties.isEmpty()) {
			throw new SamlException("SAML properties are empty");
		}

		this.samlProperties = samlProperties;
	}

	/**
	 * Builds SAML request from AuthnRequest datatype, filled with system parameters from the properties.
	 * 
	 * @return Document - XML saml encoded request
	 *
	 * @throws SamlException
	 *             - In case of problems during saml request build
	 */
	public Document buildSamlRequest() throws SamlException {

		try {

			AuthnRequestType authnRequest = new AuthnRequestType();
			authnRequest.setID(UniqueSAMLGenerator.generateNextUniqueMessageId());
			authnRequest.setVersion("2.0");

			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(new Date());
			calendar.clear(Calendar.ZONE_OFFSET);
			// DatatypeFactory.newInstance can throw DatatypeConfigurationException, which the
			// catch below wraps in SamlException.
			XMLGregorianCalendar xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);

			authnRequest.setIssueInstant(xmlCalendar);
			authnRequest.setProtocolBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
			authnRequest.setDestination(samlProperties.getProperty("oauth.provider.address").trim());
			// Under SAML 2.0, ForceAuthn true asks the identity provider to authenticate the user
			// again rather than reuse a session, and IsPassive false allows it to interact with
			// the user.
			authnRequest.setForceAuthn(true);
			authnRequest.setIsPassive(false);
			authnRequest.setProviderName(samlProperties.getProperty("oauth.system.name").trim());
			authnRequest.setAssertionConsumerServiceURL(samlProperties.getProperty("oauth.callback.url").trim());

			NameIDType nameIDType = new NameIDType();
			nameIDType.setSPProvidedID(samlProperties.getProperty("oauth.spprovided.id").trim());
			// This Issuer value is the same property that acceptSamlLoginResponse requires in each
			// AudienceRestriction, so both must stay on one key.
			nameIDType.setValue(samlProperties.getProperty("oauth.spprovided.id.value").trim());

			authnRequest.setIssuer(nameIDType);

			ExtensionsType ext = new ExtensionsType();
			RequestedServiceType requestedServiceType = new RequestedServiceType();
			requestedServiceType.setProvider(samlProperties.getProperty("oauth.provider.oid").trim());
			requestedServiceType.setService(samlProperties.getProperty("oauth.service.oid").trim());

			// RequestedServiceType carries its own root element name and namespace, which lets it
			// sit in the untyped any list of Extensions.
			ext.getAny().add(requestedServiceType);
			authnRequest.setExtensions(ext);

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			// The empty target document is namespace-aware, so the marshalled SAML elements keep
			// their namespace URIs.
			Document authnRequestAsDoc = dbFactory.newDocumentBuilder().newDocument();

			// Listing all three ObjectFactory registries makes the egov and indexbg types known to
			// the context, so the extension element can be marshalled.
			JAXBContext jaxbContext = JAXBContext.newInstance(ObjectFactory.class, com.ib.system.saml.jaxb.egov.ObjectFactory.class, com.ib.system.saml.jaxb.indexbg.ObjectFactory.class);
			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			QName qName = new QName("urn:oasis:names:tc:SAML:2.0:protocol", "AuthnRequest");
			// Wrapping the request in a JAXBElement supplies the samlp:AuthnRequest root name and
			// namespace for marshalling.
			JAXBElement<AuthnRequestType> root = new JAXBElement<AuthnRequestType>(qName, AuthnRequestType.class, authnRequest);
			jaxbMarshaller.marshal(root, authnRequestAsDoc);

			return authnRequestAsDoc;

		} catch (JAXBException | ParserConfigurationException | DatatypeConfigurationException e) {
			// Only these three checked exceptions are wrapped here; a NullPointerException from an
			// absent property passes out unwrapped.
			throw new SamlException(e.getMessage(), e);
		}
	}

	/**
	 * Parses DOM from NAS
	 * 
	 * @param authnResponseAsDoc
	 *            , context - DOM and marsaller context.
	 * 
	 * @return SamlUserInfo
	 * 
	 * @throws SamlException
	 *             - if errors occured during SAML response read.
	 */
	public SamlUserInfo acceptSamlLoginResponse(Document authnResponseAsDoc, JAXBContext context) throws SamlException {
		// This check sits outside the try, so its SamlException reaches the caller directly
		// instead of being wrapped.
		if (authnResponseAsDoc == null)
			throw new SamlException("Method parameter can not be null.");
		SamlUserInfo userInfo = new SamlUserInfo();
		try {
			// the response must carry an xmldsig Signature element
			NodeList nl = authnResponseAsDoc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
			// getElementsByTagNameNS searches the whole tree, so a Signature inside an Assertion
			// also counts; a plain Exception here is wrapped by the final catch.
			if (nl.getLength() == 0) {
				throw new Exception("Cannot find Signature element");
			}
			// ... that verifies with a certificate from the keystore oauth.sign.keystore.* and signs the Response or each Assertion
			KeyStore ks = KeyStore.getInstance(samlProperties.getProperty("oauth.sign.keystore.type"));
			// The keystore file is read again on every call, and try-with-resources closes the
			// stream even when load fails.
			try (FileInputStream in = new FileInputStream(samlProperties.getProperty("oauth.sign.keystore.location"))) {
				ks.load(in, samlProperties.getProperty("oauth.sign.keystore.password").toCharArray());
			}
			NodeList assertions = authnResponseAsDoc.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Assertion");
			for (int i = 0; i < assertions.getLength(); i++) {
				((Element) assertions.item(i)).setIdAttributeNS(null, "ID", true);
			}
			// Registering ID as an ID attribute on the root and on each Assertion lets the XML
			// signature API resolve a reference such as "#_a1" to its element; without this,
			// validation cannot find the signed element.
			authnResponseAsDoc.getDocumentElement().setIdAttributeNS(null, "ID", true);
			List<Node> signed = new ArrayList<>();
			// Returns the public key of the first X509 certificate in KeyInfo for which the
			// keystore holds an entry with that same certificate. getCertificateAlias returns null
			// when no entry matches, and if no certificate matches, the selector throws, which
			// fails validation.
			KeySelector keystoreSelector = new KeySelector() {
				@Override
				public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext xmlContext) throws KeySelectorException {
					for (Object data : keyInfo == null ? List.of() : keyInfo.getContent()) {
						for (Object cert : data instanceof X509Data ? ((X509Data) data).getContent() : List.of()) {
							try {
								if (cert instanceof X509Certificate && ks.getCertificateAlias((X509Certificate) cert) != null) {
									return () -> ((X509Certificate) cert).getPublicKey();
								}
							} catch (KeyStoreException e) {
								throw new KeySelectorException(e);
							}
						}
					}
					throw new KeySelectorException("The signing certificate is not in the keystore");
				}
			};
			for (int i = 0; i < nl.getLength(); i++) {
				DOMValidateContext validateContext = new DOMValidateContext(keystoreSelector, nl.item(i));
				XMLSignature signature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(validateContext);
				Element parent = (Element) nl.item(i).getParentNode();
				// Beyond cryptographic validity, the first Reference URI must point to the element
				// that contains the Signature: a parent with ID "_r9" needs URI "#_r9". Any
				// mismatch rejects the whole response.
				if (!signature.validate(validateContext) || !("#" + parent.getAttribute("ID")).equals(((Reference) signature.getSignedInfo().getReferences().get(0)).getURI())) {
					throw new SamlException("Invalid Signature element");
				}
				// Each verified parent is recorded so that the loop below can check which elements
				// are covered.
				signed.add(parent);
			}
			for (int i = 0; i < assertions.getLength(); i++) {
				// Each Assertion passes if the root Response was signed or that Assertion was
				// itself signed. With no Assertion elements this loop checks nothing.
				if (!signed.contains(authnResponseAsDoc.getDocumentElement()) && !signed.contains(assertions.item(i))) {
					throw new SamlException("The response and the assertion are not signed");
				}
			}
			Unmarshaller unmarshaller = context.createUnmarshaller();
			// The caller's context must map the root to a JAXBElement holding a ResponseType; a
			// different result fails at the casts, and the final catch wraps that failure.
			JAXBElement<?> jaxbResponse = (JAXBElement<?>) unmarshaller.unmarshal(authnResponseAsDoc.getDocumentElement());

			ResponseType response = (ResponseType) jaxbResponse.getValue();
			if (response == null) {
				throw new SamlException("Missing 'samlp:Response' element!");
			}
			// Extensions are copied before the status check, so they are set even for an
			// unrecognized response, as an empty list when absent.
			userInfo.setExtensions(response.getExtensions() == null ? List.of() : response.getExtensions().getAny());
			StatusType status = response.getStatus();
			if (status == null) {
				throw new SamlException("Missing 'samlp:Status' element!");
			}
			StatusCodeType codeType = response.getStatus().getStatusCode();
			if (codeType == null || !STATUS_CODE_SUCCESS.equals(codeType.getValue())) {
				userInfo.setRecognized(false);
			} else {
				userInfo.setRecognized(true);

				// Assertions are parsed only for a Success status, and at least one entry is
				// required.
				List<Object> assertionTypes = response.getAssertionOrEncryptedAssertion();
				if (assertionTypes == null || assertionTypes.isEmpty()) {
					throw new SamlException("Missing element 'saml2:Assertion' or contains no data");
				}
				for (Object assertionTypeObj : assertionTypes) {
					// Only plain AssertionType entries are accepted; an encrypted assertion entry
					// is rejected here.
					if (!(assertionTypeObj instanceof AssertionType)) {
						throw new SamlException("saml2:Assertion element contains invalid data");
					}
					AssertionType assertionType = (AssertionType) assertionTypeObj;

					ConditionsType conditions = assertionType.getConditions();
					if (conditions != null) {
						Date now = new Date();
						// The assertion is valid when NotBefore <= now < NotOnOrAfter. For
						// example, with NotOnOrAfter at 10:05, a check at exactly 10:05 fails. The
						// && operators bind tighter than ||, so each bound is tested only when
						// present.
						if (conditions.getNotBefore() != null && now.before(conditions.getNotBefore().toGregorianCalendar().getTime())
								|| conditions.getNotOnOrAfter() != null && !now.before(conditions.getNotOnOrAfter().toGregorianCalendar().getTime())) {
							throw new SamlException("saml2:Assertion is not valid at this time");
						}
						for (ConditionAbstractType condition : conditions.getConditionOrAudienceRestrictionOrOneTimeUse()) {
							// Every AudienceRestriction must list the trimmed
							// oauth.spprovided.id.value; other condition types are not checked.
							if (condition instanceof AudienceRestrictionType
									&& !((AudienceRestrictionType) condition).getAudience().contains(samlProperties.getProperty("oauth.spprovided.id.value").trim())) {
								throw new SamlException("saml2:Assertion is meant for another audience");
							}
						}
					}
					List<StatementAbstractType> statementOrAuthnStatementOrAuthzDecisionStatement = assertionType.getStatementOrAuthnStatementOrAuthzDecisionStatement();
					if (statementOrAuthnStatementOrAuthzDecisionStatement == null) {
						throw new Exception("Missing 'AttributeStatement' elements");
					}
					// Only AttributeStatement entries are read; authentication and other
					// statements are skipped.
					for (StatementAbstractType statement : statementOrAuthnStatementOrAuthzDecisionStatement) {
						if (statement instanceof AttributeStatementType) {
							AttributeStatementType attributeStatementType = (AttributeStatementType) statement;
							List<Object> attributeOrEncryptedAttribute = attributeStatementType.getAttributeOrEncryptedAttribute();
							for (Object attribute : attributeOrEncryptedAttribute) {
								if (attribute instanceof AttributeType) {
									AttributeType attributeType = (AttributeType) attribute;
									if (E_IDENTIFIER_PERSON_NAMES_LATIN.equals(attributeType.getName())) {
										List<Object> attributePersonNamesLatinValues = attributeType.getAttributeValue();
										StringBuilder builder = new StringBuilder();
										for(Object attributeValue : attributePersonNamesLatinValues) {
											// Values are joined with no separator, so the values
											// "A" and "B" give "AB". With several assertions, a
											// later one overwrites an earlier one's names.
											builder.append(attributeValue.toString());
										}
										userInfo.setNamesLat(builder.toString());
									}
									if (E_IDENTIFIER_EMAIL.equals(attributeType.getName())) {
										List<Object> attributeEMailValue = attributeType.getAttributeValue();
										StringBuilder builder = new StringBuilder();
										for(Object attributeEmail : attributeEMailValue) {
											builder.append(attributeEmail.toString());
										}
										// The e-mail values are joined the same way, and with
										// several assertions the last one wins.
										userInfo.setEmail(builder.toString());
									}
								} else if (attribute instanceof EncryptedElementType) {
								}
							}
						}
					}
					List<JAXBElement<?>> subjectContents = assertionType.getSubject().getContent();
					for (JAXBElement<?> subjectContent : subjectContents) {
						Object value = subjectContent.getValue();
						if (value instanceof NameIDType) {
							NameIDType nameId = (NameIDType) value;
							// The NameID value is stored as the EGN. With several NameIDs or
							// assertions, the last one processed wins.
							userInfo.setEgn(nameId.getValue());
						} else if (value instanceof SubjectConfirmationType) {
						}
					}
				}
			}

			// For a non-Success status, the result carries only recognized=false and the
			// extensions.
			return userInfo;
		} catch (Exception e) {
			// Every failure, including a SamlException thrown inside the try, is wrapped in a new
			// SamlException with the same message and the original as its cause.
			throw new SamlException(e.getMessage(), e);
		}
	}
}
