package org.lannorio.wscaf.core.wsctx.exceptions;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.lannorio.wscaf.utils.Constants;

/**
 * Fault with code NoPermission in the context namespace; it carries a single message string.
 */
public class NoPermission extends AxisFault {

    public NoPermission(String cause) {
        super(cause);
    }

    public QName getFaultCode() {
        //NoPermission: raised by interfaces that require particular rights in order to perform an operation.
        return new QName(Constants.CONTEXT_NS, "NoPermission");
    }
}
