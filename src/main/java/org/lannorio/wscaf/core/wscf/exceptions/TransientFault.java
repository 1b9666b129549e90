package org.lannorio.wscaf.core.wscf.exceptions;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.lannorio.wscaf.utils.Constants;

/** 
 * Exception raised during a &lt;CreateContext&gt; or &lt;Register&gt;
 * operation, transformed into a &lt;wscoor:TransientFault&gt; element.
 * <p>
 * As the name implies, this is request can be transmitted
 * at a later date.
 */
public class TransientFault extends AxisFault {

	/**
	 * Creates a new Transient Fault
	 * @param cause The cause of the exception
	 */
	public TransientFault(String cause){
		super(cause);
	}
	
	/**
	 * The fault code is always TransientFault in the coordination namespace.
	 */
	public QName getFaultCode(){
		return new QName(Constants.COORDINATION_NS, "TransientFault");
	}
}
