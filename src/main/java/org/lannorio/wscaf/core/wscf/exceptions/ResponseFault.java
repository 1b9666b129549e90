package org.lannorio.wscaf.core.wscf.exceptions;

import javax.xml.namespace.QName;

import org.apache.axiom.soap.SOAPFaultDetail;
import org.apache.axis2.AxisFault;

/**
 * Exception Raised during a Registration operation
 * to signal that only a subset of the requested Registration changes
 * were applied. It is transformed into a &lt;wscoor:Response&gt;
 * message, detailing the exception and the number of participants 
 * that were successfully actioned.
 * <p>
 * Please refer to the transformed
 * Exceptions for a detailed description of what happened.
 */
public class ResponseFault extends AxisFault {

	/** Number of participants that were successfully performed while the fault
	 * was generated */
	private int successCount;
	/** Axis2 fault raised during the Registration operation */
	private AxisFault faultDetail;
	
	/**
	 * Creates a new Response Fault exception
	 * @param successCount The number of successfully actioned participants 
	 * @param faultDetail The original exception that was thrown
	 */
	public ResponseFault(int successCount, AxisFault faultDetail){
		// faultDetail must not be null; its message becomes this fault's message.
		super(faultDetail.getMessage());
		this.successCount = successCount;
		this.faultDetail = faultDetail;
	}
	
	/**
	 * Reports the wrapped fault's code, so the client sees the cause's code (for example
	 * DuplicateParticipant), not a generic one.
	 */
	public QName getFaultCode(){
		return faultDetail.getFaultCode();
	}
	
	/**
	 * Reports the wrapped fault's detail, as its code, so the client sees what the cause names.
	 */
	public SOAPFaultDetail getFaultDetailElement(){
		return faultDetail.getFaultDetailElement();
	}
	
	/**
	 * @return The original exception that was thrown
	 */
	public AxisFault getFaultDetail(){
		return this.faultDetail;
	}
	
	/** 
	 * @return The number of successfully registered Participants
	 */
	public int getSuccessCount(){
		return this.successCount;
	}
}
