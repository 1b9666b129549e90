package org.lannorio.wscaf.core.wsctx.exceptions;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.lannorio.wscaf.utils.Constants;

/**
 * Fault with code InvalidContextStructure in the context namespace; it is built from a message
 * string only.
 */
public class InvalidContextStructure extends AxisFault {

    public InvalidContextStructure(String cause) {
        super(cause);
    }

    public QName getFaultCode() {
        //InvalidContextStructure: raised when the structure of an activity does not meet the implemented requirements.
        return new QName(Constants.CONTEXT_NS, "InvalidContextStructure");
    }
}
