/*
 * Completes an LRA activity for a context. It maps the requested outcome to a status and completes
 * child contexts first with the same outcome. It then either hands its participants to the parent
 * context or sends each participant a complete, compensate or forget message through a compensator
 * stub. The context status moves through completing or compensating to a final state, and
 * getCoordinator reads a coordinator reference from the context's augmenters.
 */
package org.lannorio.wscaf.middleware.wscf.completionHandlers;

import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.lannorio.wscaf.core.wscf.exceptions.ResponseFault;
import org.lannorio.wscaf.core.wscf.services.RegistrationService;
import org.lannorio.wscaf.core.wscf.types.ParticipantGroup;
import org.lannorio.wscaf.core.wscf.types.RegistrationContext;
import org.lannorio.wscaf.core.wsctx.exceptions.InvalidContext;
import org.lannorio.wscaf.core.wsctx.exceptions.NoContext;
import org.lannorio.wscaf.core.wsctx.exceptions.UnknownContext;
import org.lannorio.wscaf.core.wsctx.services.ContextManager;
import org.lannorio.wscaf.core.wsctx.types.CompletionHandler;
import org.lannorio.wscaf.core.wsctx.types.Context;
import org.lannorio.wscaf.core.wsctx.types.ContextWrapper;
import org.lannorio.wscaf.middleware.wslra.compensator.CompensatorServiceStub;
import org.lannorio.wscaf.types.wslra.CompensateDocument;
import org.lannorio.wscaf.types.wslra.CompleteDocument;
import org.lannorio.wscaf.types.wslra.ForgetDocument;
import org.lannorio.wscaf.types.wslra.LRAContextType;
import org.lannorio.wscaf.types.wslra.LraContextDocument;
import org.lannorio.wscaf.utils.AddressingUtils;
import org.lannorio.wscaf.utils.Constants;
import org.lannorio.wscaf.utils.SOAPUtils;
import org.lannorio.wscaf.utils.exceptions.AddressingNotSupported;

/**
 * WSLRA Protocol implementation for context completion. 
 * 
 */

public class LRACompletionHandler extends CompletionHandler {
	
	public LRACompletionHandler() {
		super();
	}
	
	/**
	 * Scans the augmenters in order and returns the first one whose DOM namespace and node name
	 * match Constants.COORDINATOR_SERVICE, converted to an endpoint reference. With no match, or
	 * no augmenters, it returns the anonymous addressing endpoint. Each augmenter is cast to
	 * XmlObject, so an element of any other type throws ClassCastException.
	 */
	public EndpointReference getCoordinator(ContextWrapper context) throws AxisFault, XmlException, XMLStreamException, AddressingNotSupported{
		
		XmlObject xob;
		
		ArrayList augmenters = context.getContext().getAugmenters();
		
		for(int i=0; i < augmenters.size(); i++)
		{
			xob = (XmlObject)augmenters.get(i);
		
				if (xob.getDomNode().getNamespaceURI().equals(Constants.COORDINATOR_SERVICE.getNamespaceURI()) &&
					xob.getDomNode().getNodeName().equals(Constants.COORDINATOR_SERVICE.getLocalPart())) 
				{
					return AddressingUtils.xBeanToEPR(xob);
				}
		}
		
		return new EndpointReference("http://www.w3.org/2005/08/addressing/anonymous");
	}
	
	public String complete(ContextWrapper context, String status) {
		System.out.println("[LRACompletionHandler] Completing \"" + context.getContextIdentifier() + "\"");
		boolean success = false;
		boolean fail = false;
		boolean forget = false;
		
		// Only a running context is completed, so a repeated call, or a child already finished by
		// another path, returns here without changing its status.
		if (!context.getStatus().isRunning()) 
			return "LRA already completed or completing now";
		
		// Outcome names are compared without regard to case. Null and unrecognised values both
		// mean forget and move to completing, success also moves to completing, and fail moves to
		// compensating; for example "FAIL" sets fail and later sends compensate.
		if (	status == null || 
				status.equalsIgnoreCase(Constants.FORGET_NAME)) { 
			forget = true;
			context.setStatus(Constants.STATE_LRA_COMPLETING);
		} else {
			if (status.equalsIgnoreCase(Constants.SUCCESS_NAME)) {
				success = true;
				context.setStatus(Constants.STATE_LRA_COMPLETING);
			} else if (status.equalsIgnoreCase(Constants.FAIL_NAME)) {
				fail = true;
				context.setStatus(Constants.STATE_LRA_COMPENSATING);
			} else {
				forget = true; // Forget as a default
				context.setStatus(Constants.STATE_LRA_COMPLETING);
			}
		}
		

		// Completes children first
		ContextManager contextManager = ContextManager.getInstance();
		// Children are completed recursively with the same outcome before this context, and their
		// returned messages are ignored.
		ContextWrapper[] children = contextManager.getChildren(context);
		for (int i=0; i < children.length; i++) 
			complete(children[i], status);
		
		// Stays null unless a participant call throws, and is then set to failed-to-complete as
		// the final status.
		QName currentStatus = null; 
		
		// Gets the context and check the participants
		if (context.getContext() instanceof RegistrationContext) {
			RegistrationContext registrationContext = 
				(RegistrationContext)context.getContext();
			String[] protocols = {"LRA"};
			ParticipantGroup participants = 
				registrationContext.getParticipants(protocols); // FIXME: Must have commonProtocol, not fixed to LRA
			
			// If it has parents, register instead of ending
			if (success) {
				// On success with a parent, this context's participants are added to the parent's
				// registration instead of being messaged. Every branch of this block returns, so
				// the participant loop below is skipped.
				if (context.getParent() != null) {
					try {
						System.out.println("[LRACompletionHandler] It has parents. Registering its participants.");
						Context parent = contextManager.getContents(context.getParent());
						RegistrationContext parentContext;
						// A parent held as a plain Context is augmented into a RegistrationContext
						// and stored back in the manager, so the added participants stay under the
						// parent's identifier.
						if (parent instanceof RegistrationContext) 
							parentContext = (RegistrationContext) parent;
						else {
							parentContext = RegistrationContext.augmentToRegistrationContext(parent);
							contextManager.setContents(parentContext);
						}
						RegistrationService reg = RegistrationService.getInstance();
						reg.addParticipant(parentContext.getContextIdentifier(), participants);
						context.setStatus(Constants.STATE_LRA_COMPLETED);
						return "LRA Completion succeed";
						
					} catch (UnknownContext e) {
						e.printStackTrace();
						context.setStatus(Constants.STATE_LRA_FAILED_TO_COMPLETE);
						return "Unknown context";
					} catch (InvalidContext e) {
						e.printStackTrace();
						context.setStatus(Constants.STATE_LRA_FAILED_TO_COMPLETE);
						return "Invalid context";
					} catch (NoContext e) {
						e.printStackTrace();
						context.setStatus(Constants.STATE_LRA_FAILED_TO_COMPLETE);
						return "No context present";
					} catch (ResponseFault e) {
						e.printStackTrace();
						context.setStatus(Constants.STATE_LRA_FAILED_TO_COMPLETE);
						return "Cannot add participants";
					}
				}
			}
			
			// From most recent participant throws the correspondent invocation
			for (	int i=participants.getParticipantsSize()-1; 
					i >= 0; 
					i--) { 
				EndpointReference participantEPR = participants.getParticipant(i).getEndPoint();
				try {
					EndpointReference coordinatorEPR = getCoordinator(context);
					System.out.println("[LRACompletionHandler][complete]Got coordinator: " + coordinatorEPR.toString());
					CompensatorServiceStub stub = new CompensatorServiceStub();
					stub._getServiceClient().setTargetEPR(participantEPR);
					
					// Generates the header block
					LraContextDocument lraContextDocument = LraContextDocument.Factory.newInstance();
					LRAContextType lraContext = SOAPUtils.translateLRAContext(registrationContext);
					lraContextDocument.setLraContext(lraContext);
				
					// Sends the message
					if (success) { // SUCCESS
						System.out.println("[LRACompletionHandler] Sending success to " + participantEPR.toString());
						CompleteDocument completeDocument = CompleteDocument.Factory.newInstance();
						// Each message carries the participant's own address as its participant
						// id.
						completeDocument.addNewComplete().setParticipantId(participantEPR.getAddress());
						stub.complete(completeDocument, lraContextDocument);
					} else if (fail) { // FAIL
						System.out.println("[LRACompletionHandler] Sending fail to " + participantEPR.toString());
						CompensateDocument compensateDocument = CompensateDocument.Factory.newInstance();
						compensateDocument.addNewCompensate().setParticipantId(participantEPR.getAddress());				
						stub.compensate(compensateDocument, lraContextDocument);
					} else if (forget) { // FORGET (When no message or suggestion on what to do)
						System.out.println("[LRACompletionHandler] Sending forget to " + participantEPR.toString());
						ForgetDocument forgetDocument = ForgetDocument.Factory.newInstance();
						forgetDocument.addNewForget().setParticipantId(participantEPR.getAddress());				
						stub.forget(forgetDocument, lraContextDocument);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					currentStatus = Constants.STATE_LRA_FAILED_TO_COMPLETE;
				} catch (Exception e) {
					e.printStackTrace();
					currentStatus = Constants.STATE_LRA_FAILED_TO_COMPLETE;
				} 
			}
		}
		
		// Without a failed call, success and forget end completed and fail ends compensated. For
		// example, fail with two participants that both respond ends compensated, while one
		// throwing ends failed-to-complete.
		if (currentStatus == null) {
			if (success || forget) 
				currentStatus = Constants.STATE_LRA_COMPLETED;
			else if (fail)
				currentStatus = Constants.STATE_LRA_COMPENSATED;
		}
	
		context.setStatus(currentStatus);
		System.out.println("[LRACompletionHandler] Request finished correctly for \"" + context.getContextIdentifier() + "\"");
		// The same message is returned even when a participant call failed, so the outcome is only
		// visible in the context status.
		return "LRA Completion succeed";
	}

	public String getProtocolId(){
		return "LRA";
	}

}
