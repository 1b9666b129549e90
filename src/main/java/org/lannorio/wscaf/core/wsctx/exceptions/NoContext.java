package org.lannorio.wscaf.core.wsctx.exceptions;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.lannorio.wscaf.utils.Constants;

/**
 * Fault with code NoContext in the context namespace. ContextManager raises it when the identifier
 * is null.
 */
public class NoContext extends AxisFault {

    public NoContext(String message, Throwable cause) {
        super(message, cause);
    }

    public NoContext(Throwable cause) {
        super(cause);
    }

    public NoContext(String message) {
        super(message);
    }

    public QName getFaultCode() {
        //NoContext: raised when no identifier is present on a communication for which one was required.
        return new QName(Constants.CONTEXT_NS, "NoContext");
    }
}
