/*
 * Checked exception that getNomenclature throws when the service answers with a
 * ClassificationsFault, carrying the fault's detail bean so callers can read it through
 * getFaultInfo.
 */
package com.ib.system.ws.classif;

import javax.xml.ws.WebFault;

@WebFault(name = "ClassificationsFault", targetNamespace = "http://meta.data.bg/Classifications")
public class ClassificationsFault_Exception extends Exception {

    /**
     * Remains null when one of the constructors without a fault bean was used.
     */
    private ClassificationsFault classificationsFault;

    public ClassificationsFault_Exception() {
        super();
    }

    public ClassificationsFault_Exception(String message) {
        super(message);
    }

    public ClassificationsFault_Exception(String message, Throwable cause) {
        super(message, cause);
    }

    public ClassificationsFault_Exception(String message, ClassificationsFault classificationsFault) {
        super(message);
        this.classificationsFault = classificationsFault;
    }

    public ClassificationsFault_Exception(String message, ClassificationsFault classificationsFault, Throwable cause) {
        super(message, cause);
        this.classificationsFault = classificationsFault;
    }

    /**
     * Returns null unless a constructor taking a ClassificationsFault set it.
     */
    public ClassificationsFault getFaultInfo() {
        return classificationsFault;
    }

}
