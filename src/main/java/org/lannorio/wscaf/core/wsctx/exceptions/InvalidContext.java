package org.lannorio.wscaf.core.wsctx.exceptions;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.lannorio.wscaf.utils.Constants;

/**
 * Context fault that can carry a message, a cause or the faulting message context. Whichever
 * constructor is used, the fault code is always InvalidContext in the context namespace.
 */
public class InvalidContext extends AxisFault {

    public InvalidContext(String message, MessageContext faultMessageContext) {
        super(message, faultMessageContext);
    }

    public InvalidContext(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidContext(Throwable cause) {
        super(cause);
    }

    public InvalidContext(String message) {
        super(message);
    }

    public QName getFaultCode() {
        //InvalidContext: raised when a communication received by the coordinator
        //                with a valid identifier specifies
        //                a context which cannot be found by the coordinator.
        return new QName(Constants.CONTEXT_NS, "InvalidContext");
    }
}
