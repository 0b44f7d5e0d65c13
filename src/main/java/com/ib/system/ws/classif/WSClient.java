package com.ib.system.ws.classif;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Клиент за извикване на SOAP уеб услуга (JAX-WS) по неин интерфейс (port type).
 */
public class WSClient {
	private static final Logger LOGGER = LoggerFactory.getLogger(WSClient.class);

	private WSClient() {
	}

	/**
	 * Извиква операция на уеб услугата на зададения адрес.
	 *
	 * @param url адрес на услугата
	 * @param portType интерфейсът на услугата
	 * @param wsdlUrl адрес на WSDL; при null се взима <code>url + "?wsdl"</code>
	 * @param resultType тип на резултата
	 * @param serviceName име на услугата в WSDL
	 * @param namespace пространство от имена на услугата
	 * @param operation име на метода в интерфейса
	 * @param args аргументи на операцията
	 * @return резултатът от операцията
	 * @throws WSClientException при всяка грешка (недостъпна услуга, SOAP fault и др.)
	 */
	public static <T> T invoke(String url, Class<?> portType, String wsdlUrl, Class<T> resultType, String serviceName, String namespace, String operation, Object... args) throws WSClientException {
		LOGGER.debug("WSClient.invoke url={}, service={}, operation={}", url, serviceName, operation);
		try {
			URL wsdl = new URL(wsdlUrl != null ? wsdlUrl : url + "?wsdl");
			Service service = Service.create(wsdl, new QName(namespace, serviceName));
			Object port = service.getPort(portType);
			((BindingProvider) port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, url);

			Method method = null;
			for (Method m : portType.getMethods()) {
				if (m.getName().equals(operation) && m.getParameterCount() == args.length) {
					method = m;
					break;
				}
			}
			if (method == null) {
				throw new NoSuchMethodException(portType.getName() + "." + operation);
			}
			return resultType.cast(method.invoke(port, args));

		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			throw new WSClientException("Грешка при изпълнение на операция " + operation + " на уеб услуга " + url + ": " + cause.getMessage(), cause);
		} catch (Exception e) {
			throw new WSClientException("Грешка при извикване на уеб услуга " + url + ": " + e.getMessage(), e);
		}
	}
}
