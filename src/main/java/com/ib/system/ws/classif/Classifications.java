/*
 * Builds JAX-WS client proxies for the Classifications SOAP service. A static initializer parses
 * the default WSDL address once into WSDL_LOCATION, and the constructors that take no URL hand
 * that value to the Service superclass. Callers create an instance, then call a
 * getClassificationsPort method, which asks Service for a dynamic proxy implementing
 * ClassificationsPortType bound to the ClassificationsPort endpoint.
 */
package com.ib.system.ws.classif;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "Classifications", 
                  wsdlLocation = "http://10.29.92.160:8080/OpenDataETL/services/Classifications?wsdl",
                  targetNamespace = "http://meta.data.bg/Classifications") 
public class Classifications extends Service {

    /**
     * Stays null if the default address fails to parse, and the URL-less constructors then pass
     * that null on to Service.
     */
    public final static URL WSDL_LOCATION;

    /**
     * Both qualified names must match the service and port names declared in the WSDL, or Service
     * cannot resolve them.
     */
    public final static QName SERVICE = new QName("http://meta.data.bg/Classifications", "Classifications");
    public final static QName ClassificationsPort = new QName("http://meta.data.bg/Classifications", "ClassificationsPort");
    static {
        // A local is used because a static final field may be assigned only once, so the
        // assignment waits until after the try block.
        URL url = null;
        try {
            url = new URL("http://10.29.92.160:8080/OpenDataETL/services/Classifications?wsdl");
        } catch (MalformedURLException e) {
            // The parse error is only logged at INFO level and not rethrown, so class loading
            // still succeeds.
            Logger.getLogger(Classifications.class.getName())
                .log(Level.INFO, 
                     "Can not initialize the default wsdl from {0}", "http://10.29.92.160:8080/OpenDataETL/services/Classifications?wsdl");
        }
        WSDL_LOCATION = url;
    }

    public Classifications(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public Classifications(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * Uses the default WSDL_LOCATION and service name.
     */
    public Classifications() {
        super(WSDL_LOCATION, SERVICE);
    }
    
    public Classifications(WebServiceFeature ... features) {
        super(WSDL_LOCATION, SERVICE, features);
    }

    public Classifications(URL wsdlLocation, WebServiceFeature ... features) {
        super(wsdlLocation, SERVICE, features);
    }

    public Classifications(URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
        super(wsdlLocation, serviceName, features);
    }




    /**
     *
     * @return
     *     returns ClassificationsPortType
     */
    @WebEndpoint(name = "ClassificationsPort")
    public ClassificationsPortType getClassificationsPort() {
        // Each call returns a proxy whose methods become SOAP requests to the port.
        return super.getPort(ClassificationsPort, ClassificationsPortType.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns ClassificationsPortType
     */
    @WebEndpoint(name = "ClassificationsPort")
    public ClassificationsPortType getClassificationsPort(WebServiceFeature... features) {
        // The given features are applied to this proxy only.
        return super.getPort(ClassificationsPort, ClassificationsPortType.class, features);
    }

}
