/*
 * Describes the two remote operations of the Classifications service as a Java interface, and the
 * annotations tell the JAX-WS runtime how each call becomes a SOAP message. Each call is wrapped
 * in a request element, its reply is unwrapped from a response element, and addressing action URIs
 * are set on both. The XmlSeeAlso reference to ObjectFactory lets JAXB bind the generated wrapper
 * and data classes.
 */
package com.ib.system.ws.classif;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.Action;
import javax.xml.ws.FaultAction;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(targetNamespace = "http://meta.data.bg/Classifications", name = "ClassificationsPortType")
@XmlSeeAlso({ObjectFactory.class})
public interface ClassificationsPortType {

    // The result is read from an element named return with no namespace.
    @Action(input = "http://meta.data.bg/version", output = "http://meta.data.bg/versionResponse")
    @RequestWrapper(localName = "version", targetNamespace = "http://meta.data.bg/Classifications", className = "com.ib.system.ws.classif.Version")
    @WebMethod
    @ResponseWrapper(localName = "versionResponse", targetNamespace = "http://meta.data.bg/Classifications", className = "com.ib.system.ws.classif.VersionResponse")
    @WebResult(name = "return", targetNamespace = "")
    public java.lang.String version();

    // A ClassificationsFault reply is mapped to ClassificationsFault_Exception through the listed
    // fault action; the result comes from the ResultData element.
    @Action(input = "http://meta.data.bg/GetNomenclature", output = "http://meta.data.bg/GetNomenclatureResponse", fault = {@FaultAction(className = ClassificationsFault_Exception.class, value = "http://meta.data.bg/ClassificationsFault")})
    @RequestWrapper(localName = "GetNomenclature", targetNamespace = "http://meta.data.bg/Classifications", className = "com.ib.system.ws.classif.GetNomenclature")
    @WebMethod(operationName = "GetNomenclature")
    @ResponseWrapper(localName = "GetNomenclatureResponse", targetNamespace = "http://meta.data.bg/Classifications", className = "com.ib.system.ws.classif.GetNomenclatureResponse")
    @WebResult(name = "ResultData", targetNamespace = "")
    public GetNomenclatureResult getNomenclature(
        @WebParam(name = "GetNomenclatureRequest", targetNamespace = "")
        GetNomenclatureRequest getNomenclatureRequest
    ) throws ClassificationsFault_Exception;
}
