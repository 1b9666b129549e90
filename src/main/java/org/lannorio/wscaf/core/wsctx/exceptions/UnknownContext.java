/*
 * Reports a context identifier the coordinator does not know. The identifier, when one is set, is
 * written into a context-identifier entry of the SOAP fault detail. That entry is built each time
 * getFaultDetailElement runs.
 */
package org.lannorio.wscaf.core.wsctx.exceptions;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.soap.SOAPFaultDetail;
import org.apache.axiom.soap.impl.llom.soap11.SOAP11Factory;
import org.apache.axis2.AxisFault;
import org.lannorio.wscaf.core.wsctx.types.ContextIdentifier;
import org.lannorio.wscaf.utils.Constants;

public class UnknownContext extends AxisFault {

    /**
     * May be null, for example after the one-argument constructor.
     */
    private ContextIdentifier unknownContextId;

    public UnknownContext(String cause) {
        super(cause);
        this.unknownContextId = null;
    }

    public UnknownContext(String cause, ContextIdentifier unknownContextId) {
        super(cause);
        this.unknownContextId = unknownContextId;
    }

    public void setUnknownContextId(ContextIdentifier unknownContextId) {
        this.unknownContextId = unknownContextId;
    }

    public ContextIdentifier getUnknownContextId() {
        return this.unknownContextId;
    }

    public QName getFaultCode() {
        //UnknownContext: raised when a context identifier is received for which the coordinator
        //                had no knowledge.
        return new QName(Constants.CONTEXT_NS, "UnknownContext");
    }

    public SOAPFaultDetail getFaultDetailElement() {
        SOAPFaultDetail details = super.getFaultDetailElement();
        OMFactory factory = null;

        // Builds a SOAP 1.1 detail when the superclass supplies none. Otherwise it reuses the
        // existing detail's factory.
        if (details == null) {
            factory = new SOAP11Factory();
            details = ((SOAP11Factory)factory).createSOAPFaultDetail();
        } else
            factory = details.getOMFactory();

        OMElement ctxIdElement = factory.createOMElement("context-identifier", factory.createOMNamespace(Constants.CONTEXT_NS, "ctx"));
        // The element is added even without an identifier, and then it is left empty. With an
        // identifier, its toString text fills the element.
        if (this.unknownContextId != null) {
            ctxIdElement.setText(this.unknownContextId.toString());
        }
        details.addDetailEntry(ctxIdElement);

        return details;
    }
}
