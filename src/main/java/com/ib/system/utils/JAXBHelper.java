package com.ib.system.utils;

import java.beans.Introspector;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;

/**
 * Превръщане на обекти в XML чрез JAXB.
 */
public final class JAXBHelper {

	private static final Map<Class<?>, JAXBContext> CONTEXTS = new ConcurrentHashMap<>();

	private JAXBHelper() {
	}

	/**
	 * Обект в XML. Клас без @XmlRootElement (напр. entity) се обвива в елемент с името на класа.
	 * @param formatted дали XML-ът да е форматиран
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static String objectToXml(Object object, boolean formatted) throws JAXBException {
		Class<?> clazz = object.getClass();
		JAXBContext jc = CONTEXTS.get(clazz);
		if (jc == null) {
			jc = JAXBContext.newInstance(clazz);
			CONTEXTS.put(clazz, jc);
		}
		Marshaller m = jc.createMarshaller();
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, formatted);
		m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");

		Object root = object;
		if (!clazz.isAnnotationPresent(XmlRootElement.class)) {
			root = new JAXBElement(new QName(Introspector.decapitalize(clazz.getSimpleName())), clazz, object);
		}
		StringWriter sw = new StringWriter();
		m.marshal(root, sw);
		return sw.toString();
	}
}
