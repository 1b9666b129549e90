package org.lannorio.wscaf.core.wsctx.exceptions;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.lannorio.wscaf.utils.Constants;

/**
 * Fault with code ParentActivityCompleted in the context namespace; it is built from a message
 * string only.
 */
public class ParentActivityCompleted extends AxisFault {

    public ParentActivityCompleted(String cause) {
        super(cause);
    }

    public QName getFaultCode() {
        //ParentActivityCompleted: raised when an attempt is made to create a new child Activity of a parent Activity which has
        //                         already completed and is unable to accept any new child Activities.
        return new QName(Constants.CONTEXT_NS, "ParentActivityCompleted");
    }
}
