package org.lannorio.wscaf.core.wscf.exceptions;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.impl.llom.factory.OMLinkedListImplFactory;
import org.apache.axiom.soap.SOAPFaultDetail;
import org.apache.axiom.soap.impl.llom.soap11.SOAP11Factory;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReferenceHelper;
import org.lannorio.wscaf.core.wscf.types.Participant;
import org.lannorio.wscaf.utils.Constants;

/**
 * Exception raised during a &lt;RemoveParticipantResponse&gt; 
 * transformed into &lt;wscoor:ParticipantNotFound&gt; element
 * listing the requested participant that was not found.
 * <p>
 * Note that any successful removals <b>before</b> this removal
 * were successfully removed.
 */
public class ParticipantNotFound extends AxisFault {

	/** Participant that was requested allegedly being registered */
	private Participant requestedParticipant;

	/**
	 * Creates a new Participant Not Found Exception
	 * @param cause The cause for the exception
	 * @param requestedParticipant The Participant requested to be removed
	 */
	public ParticipantNotFound(String cause, Participant requestedParticipant){
		super(cause);
		this.requestedParticipant = requestedParticipant;
	}
	/**
	 * Creates a new Participant Not Found Exception
	 * @param requestedParticipant The Participant requested to be removed
	 */
	public ParticipantNotFound(Participant requestedParticipant){
		// The participant must not be null here, because its toString() builds the message.
		super("Participant not found: "+ requestedParticipant.toString());
		this.requestedParticipant = requestedParticipant;
	}
	
	/**
	 * @return The requested Participant to be removed
	 */
	public Participant getRequestedParticipant(){
		return this.requestedParticipant;
	}
	
	/**
	 * The fault code is always ParticipantNotFound in the coordination namespace.
	 */
	public QName getFaultCode(){
		return new QName(Constants.COORDINATION_NS, "ParticipantNotFound");
	}
	
	/**
	 * Adds to the detail the superclass returns, or to a new SOAP 1.1 detail; the
	 * requestedParticipant entry is always added.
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
		
		OMElement requestedElement = factory.createOMElement("requestedParticipant", 
				factory.createOMNamespace(Constants.CONTEXT_NS, "ctx"));
		// Only the participant's endpoint reference is written; with no participant, or when
		// writing fails, the entry stays empty.
		if(requestedParticipant != null){
			try{
				requestedElement.addChild(EndpointReferenceHelper.toOM(new OMLinkedListImplFactory(), 
									  					requestedParticipant.getEndPoint(), 
									  					Constants.ENDPOINTREFERENCE_FINAL_NAME, 
									  					"http://www.w3.org/2005/08/addressing"));
			}catch(AxisFault e){
				e.printStackTrace();
			}
		}
		
		details.addDetailEntry(requestedElement);
		
		return details;
	}
	
}
