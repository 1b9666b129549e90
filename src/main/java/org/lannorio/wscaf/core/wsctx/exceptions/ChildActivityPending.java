package org.lannorio.wscaf.core.wsctx.exceptions;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.lannorio.wscaf.utils.Constants;

/**
 * Fault with code ChildActivityPending in the context namespace; it carries only a message.
 */
public class ChildActivityPending extends AxisFault {

    public ChildActivityPending(String message) {
        super(message);
    }

    public QName getFaultCode() {
        // ChildActivityPending: raised by attempts to complete an activity that has children that have not yet completed.
        return new QName(Constants.CONTEXT_NS, "ChildActivityPending");
    }
}
