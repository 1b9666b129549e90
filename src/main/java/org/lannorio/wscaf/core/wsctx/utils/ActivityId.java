package org.lannorio.wscaf.core.wsctx.utils;

import org.lannorio.wscaf.core.wsctx.types.ContextIdentifier;

/**
 * @class ActivityId
 * 
 * Global identifier of an activity, as made by ActivityIdGenerator.
 */
public class ActivityId implements GlobalId {

	private byte[] id;

	public ActivityId(byte[] id) {
		this.id = id;
	}

	public byte[] toBytes() {
		return id;
	}

	/**
	 * The identifier as text, decoded with the platform default charset that encoded it.
	 */
	public String print() {
		return new String(id);
	}

	public ContextIdentifier toContextIdentifier() {
		return new ContextIdentifier(print());
	}
}
