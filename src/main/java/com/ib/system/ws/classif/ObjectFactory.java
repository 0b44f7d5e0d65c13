package com.ib.system.ws.classif;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the com.ib.system.ws.classif package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _ClassificationsFault_QNAME = new QName("http://meta.data.bg/Classifications", "ClassificationsFault");
    private final static QName _GetNomenclature_QNAME = new QName("http://meta.data.bg/Classifications", "GetNomenclature");
    private final static QName _GetNomenclatureResponse_QNAME = new QName("http://meta.data.bg/Classifications", "GetNomenclatureResponse");
    private final static QName _Version_QNAME = new QName("http://meta.data.bg/Classifications", "version");
    private final static QName _VersionResponse_QNAME = new QName("http://meta.data.bg/Classifications", "versionResponse");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.ib.system.ws.classif
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ClassificationsFault }
     *
     */
    public ClassificationsFault createClassificationsFault() {
        return new ClassificationsFault();
    }

    /**
     * Create an instance of {@link GetNomenclature }
     *
     */
    public GetNomenclature createGetNomenclature() {
        return new GetNomenclature();
    }

    /**
     * Create an instance of {@link GetNomenclatureResponse }
     *
     */
    public GetNomenclatureResponse createGetNomenclatureResponse() {
        return new GetNomenclatureResponse();
    }

    /**
     * Create an instance of {@link Version }
     *
     */
    public Version createVersion() {
        return new Version();
    }

    /**
     * Create an instance of {@link VersionResponse }
     *
     */
    public VersionResponse createVersionResponse() {
        return new VersionResponse();
    }

    /**
     * Create an instance of {@link GetNomenclatureRequest }
     *
     */
    public GetNomenclatureRequest createGetNomenclatureRequest() {
        return new GetNomenclatureRequest();
    }

    /**
     * Create an instance of {@link GetNomenclatureResult }
     *
     */
    public GetNomenclatureResult createGetNomenclatureResult() {
        return new GetNomenclatureResult();
    }

    /**
     * Create an instance of {@link Nomenclature }
     *
     */
    public Nomenclature createNomenclature() {
        return new Nomenclature();
    }

    /**
     * Create an instance of {@link NomenclatureElement }
     *
     */
    public NomenclatureElement createNomenclatureElement() {
        return new NomenclatureElement();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ClassificationsFault }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://meta.data.bg/Classifications", name = "ClassificationsFault")
    public JAXBElement<ClassificationsFault> createClassificationsFault(ClassificationsFault value) {
        return new JAXBElement<ClassificationsFault>(_ClassificationsFault_QNAME, ClassificationsFault.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetNomenclature }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://meta.data.bg/Classifications", name = "GetNomenclature")
    public JAXBElement<GetNomenclature> createGetNomenclature(GetNomenclature value) {
        return new JAXBElement<GetNomenclature>(_GetNomenclature_QNAME, GetNomenclature.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetNomenclatureResponse }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://meta.data.bg/Classifications", name = "GetNomenclatureResponse")
    public JAXBElement<GetNomenclatureResponse> createGetNomenclatureResponse(GetNomenclatureResponse value) {
        return new JAXBElement<GetNomenclatureResponse>(_GetNomenclatureResponse_QNAME, GetNomenclatureResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Version }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://meta.data.bg/Classifications", name = "version")
    public JAXBElement<Version> createVersion(Version value) {
        return new JAXBElement<Version>(_Version_QNAME, Version.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link VersionResponse }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://meta.data.bg/Classifications", name = "versionResponse")
    public JAXBElement<VersionResponse> createVersionResponse(VersionResponse value) {
        return new JAXBElement<VersionResponse>(_VersionResponse_QNAME, VersionResponse.class, null, value);
    }

}
