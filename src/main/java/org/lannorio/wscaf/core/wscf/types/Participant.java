package org.lannorio.wscaf.core.wscf.types;

import org.apache.axis2.addressing.EndpointReference;
import org.lannorio.wscaf.utils.AddressingUtils;

/**
 * A participant of an activity, known by its endpoint.
 */
public class Participant {

	private EndpointReference endPoint;

	public Participant(EndpointReference endPoint) {
		this.endPoint = endPoint;
	}

	public EndpointReference getEndPoint() {
		return endPoint;
	}

	/**
	 * Two participants are the same when AddressingUtils.compareEPR finds their endpoints
	 * similar; an endpoint that cannot be compared matches nothing.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof Participant))
			return false;
		try {
			return AddressingUtils.compareEPR(endPoint, ((Participant) other).endPoint);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public String toString() {
		return "Participant: " + endPoint;
	}
}
