package org.lannorio.wscaf.core.wsctx.exceptions;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.lannorio.wscaf.utils.Constants;

/**
 * Fault with code InvalidProtocol in the context namespace. ContextService raises it for a null or
 * unsupported context type.
 */
public class InvalidProtocol extends AxisFault {

    public InvalidProtocol(String message) {
        super(message);
    }

    public QName getFaultCode() {
        //InvalidProtocol: raised when an attempt is made to complete an activity
        //                 with a completion status value that does not belong
        //                 to the coordination model associated with the Activity.
        return new QName(Constants.CONTEXT_NS, "InvalidProtocol");
    }
}
