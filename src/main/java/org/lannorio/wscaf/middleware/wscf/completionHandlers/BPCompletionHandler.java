/*
 * Completion handler whose protocol id is "BP"; complete ignores both arguments, leaves the
 * context status unchanged and always returns the same not-supported message.
 */
package org.lannorio.wscaf.middleware.wscf.completionHandlers;

import org.lannorio.wscaf.core.wsctx.exceptions.ChildActivityPending;
import org.lannorio.wscaf.core.wsctx.types.CompletionHandler;
import org.lannorio.wscaf.core.wsctx.types.ContextWrapper;

/**
 * BP Protocol for context completion. 
 * 
 */

public class BPCompletionHandler extends CompletionHandler {
	public BPCompletionHandler() {
		super();
	}

	public String complete(ContextWrapper context, String status) throws ChildActivityPending {
		return "Protocol not supported yet";
	}
	
	public String getProtocolId(){
		return "BP";
	}

}
