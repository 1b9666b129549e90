/*
 * Completion handler whose protocol id is "ACID"; complete changes no context or status and
 * returns a fixed not-supported message for any input.
 */
package org.lannorio.wscaf.middleware.wscf.completionHandlers;

import org.lannorio.wscaf.core.wsctx.exceptions.ChildActivityPending;
import org.lannorio.wscaf.core.wsctx.types.CompletionHandler;
import org.lannorio.wscaf.core.wsctx.types.ContextWrapper;

/**
 * ACID Protocol implementation for context completion. 
 * 
 */
public class ACIDCompletionHandler extends CompletionHandler {


	public ACIDCompletionHandler() {
		super();
	}

	public String complete(ContextWrapper context, String status) throws ChildActivityPending {
		return "Protocol not supported yet";
	}
	
	public String getProtocolId(){
		return "ACID";
	}

}
