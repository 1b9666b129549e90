/*
 * Rejects a requested timeout and reports two integer timeout values, the one specified and the
 * maximum, in the SOAP fault detail. Callers set the values through the constructors or the
 * setters before the fault is serialized. getFaultDetailElement reads them at that point, so later
 * changes to the values still show up. The fault code is always the InvalidState-style context
 * QName named TimeoutNotSupported in the context namespace.
 */
package org.lannorio.wscaf.core.wsctx.exceptions;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.soap.SOAPFaultDetail;
import org.apache.axiom.soap.impl.llom.soap11.SOAP11Factory;
import org.apache.axis2.AxisFault;
import org.lannorio.wscaf.utils.Constants;

public class TimeoutNotSupported extends AxisFault {

    /**
     * The requested timeout as an integer. It is written as text into the specified-timeout detail
     * entry.
     */
    private int specifiedTimeout;
    private int maximunTimeout;

    public TimeoutNotSupported(String cause) {
        super(cause);
        // With no values given, the detail reports -2147483647 as the specified timeout and
        // 2147483647 as the maximum.
        this.specifiedTimeout = -Integer.MAX_VALUE;
        this.maximunTimeout = Integer.MAX_VALUE;
    }

     public TimeoutNotSupported(String cause, int specifiedTimeout, int maximunTimeout) {
        super(cause);
        this.specifiedTimeout = specifiedTimeout;
        this.maximunTimeout = maximunTimeout;
    }

    public TimeoutNotSupported(String cause, int specifiedTimeout) {
        super(cause);
        this.specifiedTimeout = specifiedTimeout;
        this.maximunTimeout = Integer.MAX_VALUE;
    }

    public int getMaximunTimeout() {
        return this.maximunTimeout;
    }

    public int getSpecifiedTimeout() {
        return this.specifiedTimeout;
    }

    public QName getFaultCode() {
        //TimeoutNotSupported: raised to indicate that the implementation of BeginActivity does not support a timeout of the specified duration.
        return new QName(Constants.CONTEXT_NS, "TimeoutNotSupported");
    }

    public void setMaximunTimeout(int maximunTimeout) {
        this.maximunTimeout = maximunTimeout;
    }

    public void setSpecifiedTimeout(int specifiedTimeout) {
        this.specifiedTimeout = specifiedTimeout;
    }

     public SOAPFaultDetail getFaultDetailElement() {
        SOAPFaultDetail details = super.getFaultDetailElement();
        OMFactory factory = null;

        // With no detail from the superclass, a new SOAP 1.1 detail is built so the entries still
        // have a parent. Otherwise the detail's own factory is used, so new elements match its
        // tree.
        if (details == null) {
            factory = new SOAP11Factory();
            details = ((SOAP11Factory)factory).createSOAPFaultDetail();
        } else
            factory = details.getOMFactory();

        // For example, specifiedTimeout 5000 yields a ctx:specified-timeout element with text
        // "5000" in the context namespace.
        OMElement specifiedElement = factory.createOMElement("specified-timeout", factory.createOMNamespace(Constants.CONTEXT_NS, "ctx"));
        specifiedElement.setText(Integer.toString(this.specifiedTimeout));

        OMElement maximumElement = factory.createOMElement("maximum-timeout", factory.createOMNamespace(Constants.CONTEXT_NS, "ctx"));
        maximumElement.setText(Integer.toString(this.maximunTimeout));

        // Each call appends both entries, specified first, to the detail being returned.
        details.addDetailEntry(specifiedElement);
        details.addDetailEntry(maximumElement);

        return details;
    }
}
