package com.ib.system.saml;

import com.ib.system.saml.jaxb.ObjectFactory;
import com.ib.system.saml.protocol.SamlBuilder;
import com.ib.system.saml.xml.SamlXMLSigner;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Properties;

import javax.xml.bind.JAXBContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Вход през доставчик на идентичност по SAML 2.0 (eAuth): подписана заявка AuthnRequest и прочитане на отговора му.
 * Настройките (oauth.*) идват от приложението; ключът за подписа и сертификатът на доставчика са в хранилището, посочено от oauth.sign.*.
 */
public class SamlProvider {

	private final Properties samlProperties;
	private final SamlBuilder builder;

	/**
	 * @param samlProperties настройките на входа (oauth.*)
	 * @throws SamlException при липсващи настройки
	 */
	public SamlProvider(Properties samlProperties) throws SamlException {
		// The builder runs first and throws SamlException on missing settings.
		this.builder = new SamlBuilder(samlProperties);
		this.samlProperties = samlProperties;
	}

	/**
	 * Съставя заявката AuthnRequest и я подписва с ключа от хранилището oauth.sign.keystore.*
	 *
	 * @return подписаният XML документ на заявката
	 * @throws SamlException
	 */
	public Document sendSamlLoginRequest() throws SamlException {
		Document request = builder.buildSamlRequest();
		// A new signer is made on each call from the same properties.
		return new SamlXMLSigner(samlProperties).signSamlRequestXmlDocument(request);
	}

	/**
	 * @param key името на настройката
	 * @return стойността й или null
	 */
	public String getSamlProperty(String key) {
		return samlProperties.getProperty(key);
	}

	/**
	 * Декодира (BASE64) и разчита отговора samlp:Response на доставчика на идентичност.
	 *
	 * @param samlResponse отговорът, кодиран с BASE64 (параметър SAMLResponse)
	 * @return данните за потребителя
	 * @throws SamlException при неразчетен отговор
	 */
	public SamlUserInfo acceptSamlLoginResponse(String samlResponse) throws SamlException {
		Document document;
		JAXBContext context;
		try {
			// The MIME decoder skips line breaks and other characters outside the BASE64 alphabet
			// in the posted parameter.
			byte[] xml = Base64.getMimeDecoder().decode(samlResponse);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// The response mixes several namespaces, which JAXB needs to tell apart.
			dbFactory.setNamespaceAware(true);
			// Any DOCTYPE makes parsing fail, so no entity declarations are processed. A parser
			// without this feature throws, which is wrapped below.
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			document = dbFactory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));

			// The extra factories let elements of those extension namespaces unmarshal.
			context = JAXBContext.newInstance(ObjectFactory.class, com.ib.system.saml.jaxb.egov.ObjectFactory.class, com.ib.system.saml.jaxb.indexbg.ObjectFactory.class);
		} catch (Exception e) {
			throw new SamlException("Грешка при разчитане на SAML отговора: " + e.getMessage(), e);
		}
		// Outside the try, so the builder's SamlException propagates unchanged.
		return builder.acceptSamlLoginResponse(document, context);
	}
}
