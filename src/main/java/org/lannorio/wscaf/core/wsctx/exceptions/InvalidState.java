package org.lannorio.wscaf.core.wsctx.exceptions;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.lannorio.wscaf.utils.Constants;

/**
 * Fault with code InvalidState in the context namespace; it carries a message only.
 */
public class InvalidState extends AxisFault {

    public InvalidState(String cause) {
        super(cause);

    }

    public QName getFaultCode() {
        //InvalidState: raised to indicate that an Activity has terminated.
        return new QName(Constants.CONTEXT_NS, "InvalidState");
    }

}
