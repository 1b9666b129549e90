package org.lannorio.wscaf.core.wscf.exceptions;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.impl.llom.factory.OMLinkedListImplFactory;
import org.apache.axiom.soap.SOAPFaultDetail;
import org.apache.axiom.soap.impl.llom.soap11.SOAP11Factory;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.addressing.EndpointReferenceHelper;
import org.lannorio.wscaf.utils.Constants;

/**
 * Exception raised during a &lt;RegisterResponse&gt; message 
 * to signal a duplicate registration.
 * Transformed into &lt;wscoor:DuplicateParticipant&gt; element
 * listing the duplicate participant's address.
 * <p>
 * Note that any duplicate registrations <b>before the duplicate</b> 
 * were successfully added.
 */
public class DuplicateParticipant extends AxisFault {
	/** Participant that was already registered */
	private EndpointReference duplicateParticipant;
	
	/**
	 * Creates a new Duplicate Participant exception
	 * @param cause the cause for the exception
	 * @param duplicateParticipant the registered participant
	 */
	public DuplicateParticipant(String cause, EndpointReference duplicateParticipant){
		// The cause text becomes the fault message; the participant is kept separately so it can
		// be written into the fault detail.
		super(cause);
		this.duplicateParticipant = duplicateParticipant;
	}
	/**
	 * Creates a new Duplicate Participant exception
	 * @param duplicateParticipant the registered participant
	 */
	public DuplicateParticipant(EndpointReference duplicateParticipant){
		// The participant must not be null here, because its toString() builds the message.
		super("Duplicate participant: "+duplicateParticipant.toString());
		this.duplicateParticipant = duplicateParticipant;
	}
	
	/**
	 * @return the duplicate participant
	 */
	public EndpointReference getDuplicateParticipant(){
		return this.duplicateParticipant;
	}
	
	/**
	 * The fault code is always DuplicateParticipant in the coordination namespace, whatever the
	 * cause text says.
	 */
	public QName getFaultCode(){
		return new QName(Constants.COORDINATION_NS, "DuplicateParticipant");
	}
	
	/**
	 * Adds to the detail the superclass returns, if there is one; otherwise builds a new SOAP 1.1
	 * detail. The duplicate-participant entry is always added, even when no participant is set.
	 */
	public SOAPFaultDetail getFaultDetailElement(){
		SOAPFaultDetail details = super.getFaultDetailElement();
		OMFactory factory = null;
		if(details == null){
			factory = new SOAP11Factory();
			details = ((SOAP11Factory) factory).createSOAPFaultDetail();
		}
		else{
			// Takes the factory from the existing detail so the new element is built by the same
			// object model as its parent.
			factory = details.getOMFactory();
		}
		
		OMElement duplicateElement = factory.createOMElement("duplicate-participant", 
				factory.createOMNamespace(Constants.CONTEXT_NS, "ctx"));
		// With no participant, or when the endpoint cannot be written as XML, the entry is still
		// added but stays empty.
		if(duplicateParticipant != null){
			try{
				duplicateElement.addChild(EndpointReferenceHelper.toOM(new OMLinkedListImplFactory(), 
									  					duplicateParticipant, 
									  					Constants.ENDPOINTREFERENCE_FINAL_NAME, 
									  					"http://www.w3.org/2005/08/addressing"));
			}catch(AxisFault e){
				e.printStackTrace();
			}
		}
		
		details.addDetailEntry(duplicateElement);
		
		return details;
	}
	
}
