package org.lannorio.wscaf.core.wsctx.utils;

import java.io.Serializable;

/**
 * @class GlobalId
 * 
 * Activity Identifier, following WSCF specification guidelines.
 */
public interface GlobalId extends Serializable {
	
	/**
	 * The raw identifier bytes; print gives a readable form for logging.
	 */
	public byte[] toBytes();
	public String print();
	
}
