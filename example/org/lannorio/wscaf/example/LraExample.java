/*
 * Runs one activity from the client side: begin, register a participant under LRA, complete with
 * SUCCESS, then read the status. Every call goes through send, which opens a fresh ServiceClient
 * for the named service. The context that begin returns is kept and reused as the header of the
 * later calls.
 */
package org.lannorio.wscaf.example;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;
import org.apache.xmlbeans.XmlObject;
import org.lannorio.wscaf.types.wsctx.GetStatusDocument;
import org.lannorio.wscaf.utils.ClientUtils;
import org.lannorio.wscaf.utils.Constants;
import org.lannorio.wscaf.utils.ContextUtils;
import org.lannorio.wscaf.utils.ConversionUtils;

/**
 * The README's example: begins an activity, registers a participant under LRA, completes the
 * activity with SUCCESS and prints its final status.
 * Arguments: the services' base address and the participant's address.
 */
public class LraExample {

	/**
	 * Base address taken from the first argument; service names are appended to it exactly as
	 * given, with nothing added between them.
	 */
	static String services;

	/** Sends the request to the service with the header, if any, and answers the response. */
	static SOAPEnvelope send(String service, OMElement header, XmlObject request) throws Exception {
		ServiceClient client = new ServiceClient();
		client.getOptions().setTo(new EndpointReference(services + service));
		if (header != null)
			client.addHeader(header);
		// sendReceive answers only the body's first element, so the whole envelope, header
		// included, is taken from the operation context instead.
		client.sendReceive(ConversionUtils.xBeanToOM(request));
		SOAPEnvelope response = client.getLastOperationContext().getMessageContext("In").getEnvelope();
		// Built before cleanupTransport releases the stream it is read from.
		response.build();
		client.cleanupTransport();
		return response;
	}

	public static void main(String[] args) throws Exception {
		services = args[0];
		EndpointReference participant = new EndpointReference(args[1]);

		OMElement context = send("ContextService", null, ClientUtils.createBegin(Constants.CONTEXT_NAME))
				.getHeader().getFirstChildWithName(Constants.CONTEXT_NAME);
		String id = ContextUtils.getTextElement(context, Constants.CONTEXT_IDENTIFIER_NAME);
		System.out.println("[LraExample] Begun " + id);

		OMElement registration = ConversionUtils.xBeanToOM(ClientUtils.createRegistrationContext(id,
				new EndpointReference(services + "ContextManager"), new EndpointReference(services + "RegistrationService")));
		// The registration context goes as the header and names the activity; the participant is
		// added under protocol LRA.
		send("RegistrationService", registration, ClientUtils.createAddParticipant(new ClientUtils.ParticipantsType[] {
				new ClientUtils.ParticipantsType("LRA", new EndpointReference[] {participant})}));
		System.out.println("[LraExample] Registered " + participant.getAddress() + " under LRA");

		// Each header gets a clone, so the context element stays in the begin response and can be
		// sent again.
		send("ContextService", context.cloneOMElement(), ClientUtils.createCompleteDocument(Constants.SUCCESS_NAME));
		GetStatusDocument getStatus = GetStatusDocument.Factory.newInstance();
		getStatus.addNewGetStatus();
		OMElement gotStatus = send("ContextService", context.cloneOMElement(), getStatus).getBody().getFirstElement();
		System.out.println("[LraExample] Final status: " + gotStatus.getFirstElement().getTextAsQName());
	}
}
