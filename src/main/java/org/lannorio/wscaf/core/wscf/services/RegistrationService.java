package org.lannorio.wscaf.core.wscf.services;

import javax.xml.namespace.QName;

import org.apache.axis2.addressing.EndpointReference;
import org.lannorio.wscaf.core.wscf.exceptions.DuplicateParticipant;
import org.lannorio.wscaf.core.wscf.exceptions.InvalidProtocol;
import org.lannorio.wscaf.core.wscf.exceptions.ParticipantNotFound;
import org.lannorio.wscaf.core.wscf.exceptions.ResponseFault;
import org.lannorio.wscaf.core.wscf.types.ParticipantGroup;
import org.lannorio.wscaf.core.wscf.types.ParticipantPairGroup;
import org.lannorio.wscaf.core.wscf.types.RegistrationContext;
import org.lannorio.wscaf.core.wsctx.exceptions.InvalidContext;
import org.lannorio.wscaf.core.wsctx.exceptions.InvalidState;
import org.lannorio.wscaf.core.wsctx.exceptions.NoContext;
import org.lannorio.wscaf.core.wsctx.exceptions.UnknownContext;
import org.lannorio.wscaf.core.wsctx.services.ContextManager;
import org.lannorio.wscaf.core.wsctx.types.CompletionHandler;
import org.lannorio.wscaf.core.wsctx.types.ContextIdentifier;
import org.lannorio.wscaf.core.wsctx.types.ContextWrapper;

/**
 * Registration Service Implementation, responsible 
 * for the correct actioning of Participants on a
 * Registration Context.
 * <p>
 * This service performs the following functions:
 * <ul>
 * 	<li>Checks for duplicate participant registration, raising
 * 	an exception.</li>
 *  <li>Checks to see if the requested protocols are supported, raising an exception
 *  if they are not.</li>
 *  <li>Registers Completion Handlers for all registered protocols.
 * </ul>
 */

public class RegistrationService {

	/** Singleton instance of the Registration Service */
	private static RegistrationService singleton = null;
	/** Context Manager */
	private ContextManager contextManager = null;
    
    /** Protocols supported by this Registration Service. */
	private static String[] protocolsSupported = {"LRA", "ACID", 
			"BP", "WSRF-LRA"};
	
	/** Obtains the Context Manager instance */
	private RegistrationService(){
		contextManager = ContextManager.getInstance();
		System.out.println("\t[RegistrationService] WSCAF CTX Manager instance obtained!!!");
	}

	/**
	 * Singleton Instance. 
	 * @return The singleton instance of the registration service
	 */
	public static synchronized RegistrationService getInstance(){
		System.out.println("[RegistrationService] Returning instance");
		if(singleton == null){
			singleton = new RegistrationService();
		}
		return singleton;
	}
	
	/**
	 * Adds a Set of Participant Groups to the given Registration Context, 
	 * returning the Updated Registration Context.
	 * @param context The Registration Context
	 * @param participantGroups The Participant Group to add
	 * @return The registered Registration Context
	 * @throws ResponseFault Wrapping a number exceptions.
	 */
	public RegistrationContext addParticipant(ContextIdentifier context, ParticipantGroup[] participantGroups)
			throws ResponseFault{
		RegistrationContext newContext = null;
		// Groups are applied in order, and each group stores its own result. A fault stops the
		// remaining groups, and its success count covers only the failing group. An empty array
		// returns null.
		for(int i=0; i < participantGroups.length; i++){
			newContext = addParticipant(context, participantGroups[i]);
		}
		return newContext;
	}
	
	/**
	 * Adds a Set of Participants to the given Registration Context, 
	 * returning the Updated Registration Context.
	 * @param context The Registration Context describiong the registration state
	 * @param participants the Set of Participants to add to the given context
	 * @return The updated Registration Context
	 * @throws ResponseFault Wrapping the exception that caused the registration
	 * failure.
	 */
	public RegistrationContext addParticipant(ContextIdentifier context, ParticipantGroup participants)
				throws ResponseFault{
		String[] protocols = participants.getProtocols();
		RegistrationContext registrationContext;
		ContextWrapper localContext;
		try{
			// The context is looked up before protocols are checked, so an unknown context is
			// reported ahead of an invalid protocol.
			localContext = contextManager.getContext(context);
			checkProtocolsSupported(protocols);
		}catch(InvalidProtocol e){
			// Nothing has been added yet, so the success count is 0. Null or empty protocols
			// arrive here too.
			throw new ResponseFault(0, e);
		}catch(NoContext e){
			// Context-manager exceptions become the wire faults UnknownContext and InvalidState.
			throw new ResponseFault(0, new UnknownContext(e.getMessage()));
		}catch(InvalidContext e){
			throw new ResponseFault(0, new InvalidState(e.getMessage()));
		}
		
		registrationContext = RegistrationContext.augmentToRegistrationContext(
				localContext.getContext());
		
		// On a duplicate at index i, the i participants before it have already been passed to the
		// registration context. The fault is thrown before the context is stored back and before
		// any completion handler is added.
		for(int i=0; i<participants.getParticipantsSize(); i++){
			try{
				registrationContext.addParticipant(participants.getParticipant(i), protocols);
			}catch(DuplicateParticipant e){
				// Builds a new DuplicateParticipant with the same message and endpoint, wrapped
				// with the index as the success count.
				throw new ResponseFault(i, new DuplicateParticipant(
						e.getMessage(), e.getDuplicateParticipant()));
			}
		}
		// The context is stored back first, and then one completion handler is added per protocol
		// of this group. protocols is non-null here because the check passed.
		localContext.setContext(registrationContext);
		addCompletionHandlers(localContext, protocols);
		return registrationContext;
	}
	
	/**
	 * Remves a Set of Participant Groups from the given Registration Context, 
	 * returning the Updated Registration Context.
	 * @param context The Registration Context
	 * @param participantGroups The Participant Group to add
	 * @return The registered Registration Context
	 * @throws ResponseFault Wrapping a number exceptions.
	 */
	public RegistrationContext removeParticipant(ContextIdentifier context, ParticipantGroup[] participantGroups)
			throws ResponseFault{
		RegistrationContext newContext = null;
		for(int i=0; i < participantGroups.length; i++){
			newContext = removeParticipant(context, participantGroups[i]);
		}
		return newContext;
	}
	
	/**
	 * Removes a Set of Participants from the given Registration Context, 
	 * returning the Updated Registration Context.
	 * @param context The Registration Context describiong the registration state
	 * @param participants the Set of Participants to be removed to the given context
	 * @throws ResponseFault Wrapping the exception that caused the deregistration
	 * failure.
	 */
	public RegistrationContext removeParticipant(ContextIdentifier context, ParticipantGroup participants)
				throws ResponseFault{
		// There is no protocol check here; only the context lookup and the removals can fail.
		RegistrationContext registrationContext;
		ContextWrapper localContext;
		
		try{
			localContext = contextManager.getContext(context);
		}catch(NoContext e){
			throw new ResponseFault(0, new UnknownContext(e.getMessage()));
		}catch(InvalidContext e){
			throw new ResponseFault(0, new InvalidState(e.getMessage()));
		}
		
		registrationContext = RegistrationContext.augmentToRegistrationContext(
				localContext.getContext());
		
		// A participant that is not found at index i is wrapped with success count i. The fault is
		// thrown before the context is stored back.
		for(int i=0; i<participants.getParticipantsSize(); i++){
			try{
				registrationContext.removeParticipant(participants.getParticipant(i));
			}catch(ParticipantNotFound e){
				throw new ResponseFault(i, e);
			}
		}
		localContext.setContext(registrationContext);
		return registrationContext;
	}
	
	/**
	 * Replaces a Set of Participant Pair Groups on the given Registration Context, 
	 * returning the Updated Registration Context.
	 * @param context The Registration Context
	 * @param participantPairGroups The Participant Pair Group to be replaced
	 * @return The registered Registration Context
	 * @throws ResponseFault Wrapping a number exceptions.
	 */
	public RegistrationContext replaceParticipant(ContextIdentifier context, 
			ParticipantPairGroup[] participantPairGroups)
			throws ResponseFault{
		RegistrationContext newContext = null;
		for(int i=0; i < participantPairGroups.length; i++){
			newContext = replaceParticipant(context, participantPairGroups[i]);
		}
		return newContext;
	}
	
	/**
	 * Replaces Participants on the given Registration Context, as given by the Set of
	 * Participant Pairs. The Participant to be replaced is given by the second
	 * part of each Participant Pair.
	 * @param context The Registration Context describiong the registration state
	 * @param participantPairs The Set of Participants to be replaced
	 * @throws ResponseFault Wrapping the exceptions that caused the registration 
	 * failure.
	 */
	public RegistrationContext replaceParticipant(ContextIdentifier context, 
			ParticipantPairGroup participantPairs)
				throws ResponseFault{
		RegistrationContext registrationContext;
		ContextWrapper localContext;
		
		try{
			localContext = contextManager.getContext(context);
		}catch(NoContext e){
			throw new ResponseFault(0, new UnknownContext(e.getMessage()));
		}catch(InvalidContext e){
			throw new ResponseFault(0, new InvalidState(e.getMessage()));
		}
		
		registrationContext = RegistrationContext.augmentToRegistrationContext(
				localContext.getContext());
		
		// No fault is caught per pair here, so the result carries no success count.
		for(int i=0; i<participantPairs.getParticipantPairsSize(); i++){
			registrationContext.replaceParticipant(participantPairs.getParticipantPair(i));
		}
		localContext.setContext(registrationContext);
		return registrationContext;
	}
	
	/**
	 * Gets a Participant Group Service Interface for the given Context, complience
	 * with the given matching criteria.
	 * @param context The Registration Context
	 * @param subProtocols Set of protocol type identifiers.
	 * @return A Participant Group containing the Participants 
	 * complying with the given subProtoocl
	 * @throws InvalidState Raised on invalid context state in respect of the operation
	 * @throws UnknownContext The given context is not known to this system
	 */
	public ParticipantGroup getParticipants(ContextIdentifier context, 
			String[] subProtocols) 
		throws InvalidState, UnknownContext{
		ContextWrapper localContext;
		RegistrationContext registrationContext;
		
		// Unlike add, remove and replace, the context faults here are thrown directly and not
		// wrapped in ResponseFault.
		try{
			localContext = contextManager.getContext(context);
		}catch(NoContext e){
			throw new UnknownContext(e.getMessage());
		}catch(InvalidContext e){
			throw new InvalidState(e.getMessage());
		}
		
		registrationContext = RegistrationContext.augmentToRegistrationContext(
				localContext.getContext());
		return registrationContext.getParticipants(subProtocols);
	}
	
	/**
	 * Gets the current status of the given registration context
	 * @param context The registration context to query for its status
	 * @return The current status of this context
	 * @throws UnknownContext Raised if null status is sought
	 * @throws InvalidState Raised if the context is in an invalid state
	 * to allow the operation to complete 
	 */
	public QName getStatus(ContextIdentifier context)
					throws UnknownContext, InvalidState{
		ContextWrapper localContext;
		
		try{
			// Uses the two-argument lookup with false, unlike the other operations.
			localContext = contextManager.getContext(context, false);
		}catch(NoContext e){
			throw new UnknownContext(e.getMessage());
		}catch(InvalidContext e){
			throw new InvalidState(e.getMessage());
		}
		
		return localContext.getStatus().getState();
	}
	
	/**
	 * Invoked when a client wants to invoke the registration service, so that the
	 * <i>registrationCoordinator</i> is set to it.
	 * @param context The registration context
	 * @param registrationService The registration service to set
	 * @throws UnknownContext Raised if no context is given
	 * @throws InvalidState Raised if the context is unknown, completed or timed out
	 */
	public void registrationReplaced(ContextIdentifier context, 
			EndpointReference registrationService)
					throws UnknownContext, InvalidState{
		ContextWrapper localContext;
		RegistrationContext registrationContext;
		try{
			localContext = contextManager.getContext(context);
		}catch(NoContext e){
			throw new UnknownContext(e.getMessage());
		}catch(InvalidContext e){
			throw new InvalidState(e.getMessage());
		}
		
		registrationContext = RegistrationContext.augmentToRegistrationContext(
				localContext.getContext());
		
		registrationContext.setRegistrationService(registrationService);
		localContext.setContext(registrationContext);
	}
	
	/** 
	 * Checks to see if all required protocols are supported by this 
	 * Registration Service. The protocols are tested against a protocol
	 * types supported by this service.
	 * @param protocols The protocol types to query for validity.
	 * @throws InvalidProtocol The first invalid protocol encountered
	 */
	private void checkProtocolsSupported(String[] protocols) 
			throws InvalidProtocol{
		boolean supported = false;
		
		// Null or empty input is rejected with a null protocol. Each entry must match a supported
		// name, and the first mismatch is thrown: {"ACID","XYZ"} fails on "XYZ".
		if(protocols != null && protocols.length > 0){
			for(int i=0; i<protocols.length; i++){
				// Reset for each requested protocol so that an earlier match cannot carry over.
				supported = false;
				for(int j=0; j<protocolsSupported.length; j++){
					if(protocolsSupported[j].equalsIgnoreCase(protocols[i])){
						supported = true;
						break;
					}
				}
				if(!supported){
					throw new InvalidProtocol("Protocol not supported by current Registration Service: "+protocols[i], protocols[i]);
				}
			}
			return;
		}
		throw new InvalidProtocol("No protocols specified", null);
	}

	/**
	 * Adds Completion Handlers for each protocol Type Identifier to the given
	 * Context. Only one type of Completion Handler is added per 
	 * Protocol Type Identifier.
	 * @param context		The context to add the completion handlers to.
	 * @param protocols		The protocol types each representing a type of completion handler
	 */
	private void addCompletionHandlers(ContextWrapper context, String[] protocols) {
		// createHandler is called once per array entry, including repeated entries. A protocol
		// with no handler of its own (WSRF-LRA) adds none.
		for (int i=0; i < protocols.length; i++) {
			CompletionHandler handler = CompletionHandler.createHandler(protocols[i]);
			if (handler != null)
				context.addCompletionHandler(handler);
		}		
	}

}
