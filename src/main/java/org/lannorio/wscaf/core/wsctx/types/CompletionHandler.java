/*
 * Base for protocol-specific completion logic: subclasses report a protocol id and complete a
 * ContextWrapper, and createHandler maps a protocol id to one of three handler subclasses.
 */
package org.lannorio.wscaf.core.wsctx.types;

import org.apache.axis2.AxisFault;
import org.lannorio.wscaf.middleware.wscf.completionHandlers.ACIDCompletionHandler;
import org.lannorio.wscaf.middleware.wscf.completionHandlers.BPCompletionHandler;
import org.lannorio.wscaf.middleware.wscf.completionHandlers.LRACompletionHandler;

public abstract class CompletionHandler {

    public abstract String getProtocolId();

    public abstract String complete(ContextWrapper ctx, String status) throws AxisFault;

    public static CompletionHandler createHandler(String protocolId) {

        // Matching ignores case, so "lra" selects the LRA handler; an unrecognised id yields null,
        // and a null id throws NullPointerException.
        if(protocolId.equalsIgnoreCase("LRA")) {

            return new LRACompletionHandler();
            
        } else if(protocolId.equalsIgnoreCase("ACID")) {

            return new ACIDCompletionHandler();

        } else if(protocolId.equalsIgnoreCase("BP")) {

            return new BPCompletionHandler();
        }

        return null;
    }
}
