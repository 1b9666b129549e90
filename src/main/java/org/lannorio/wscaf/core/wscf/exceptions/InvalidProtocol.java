package org.lannorio.wscaf.core.wscf.exceptions;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.soap.SOAPFaultDetail;
import org.apache.axiom.soap.impl.llom.soap11.SOAP11Factory;
import org.apache.axis2.AxisFault;
import org.lannorio.wscaf.utils.Constants;

/**
 *	Exception raised during an &lt;AddParticipant&gt; operation
 * transformed into a &lt;wscoor:InvalidProtocol&gt; element,
 * specifying the protocol that was unsupported;
 */
public class InvalidProtocol extends AxisFault {

	/** Protocol that was not supported */
	private String protocol;

	/**
	 * Creates a new Invalid Protocol Exception
	 * @param cause The cause of the exception
	 * @param protocol The invalid protocol
	 */
	public InvalidProtocol(String cause, String protocol){
		super(cause);
		this.protocol = protocol;
	}
	
	/**
	 * @return The invalid protocol
	 */
	public String getProtocol(){
		return this.protocol;
	}
	/**
	 * The fault code is always InvalidProtocol in the coordination namespace.
	 */
	public QName getFaultCode(){
		return new QName(Constants.COORDINATION_NS, "InvalidProtocol");
	}
	
	/**
	 * Adds a protocol entry to the superclass detail, or to a new SOAP 1.1 detail when there is
	 * none.
	 */
	public SOAPFaultDetail getFaultDetailElement(){
		SOAPFaultDetail details = super.getFaultDetailElement();
		OMFactory factory = null;
		if(details == null){
			factory = new SOAP11Factory();
			details = ((SOAP11Factory) factory).createSOAPFaultDetail();
		}
		else{
			factory = details.getOMFactory();
		}
		
		OMElement protocolElement = factory.createOMElement("protocol", 
				factory.createOMNamespace(Constants.CONTEXT_NS, "ctx"));
		// The protocol is null when no protocols were given at all, so the entry is then sent
		// empty.
		if(protocol != null){
			protocolElement.setText(protocol);
		}
		
		details.addDetailEntry(protocolElement);
		
		return details;
	}
	
}
