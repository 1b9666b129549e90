/*
 * Exercises RegistrationService over SOAP, sending with each request a registrationContext header
 * rebuilt for an activity begun through Services. The static helpers add, participants and
 * registration are also used by LRACompletionTest, so a change to their signatures or results
 * reaches those tests too. Each test begins a fresh activity, registers participants, then reads
 * the result back through getParticipants, the response's fault element, or the activity's status.
 * Participant problems come back as fault elements inside the normal response body, which the
 * detail helper reads.
 */
package org.lannorio.wscaf.middleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.lannorio.wscaf.middleware.Services.begin;
import static org.lannorio.wscaf.middleware.Services.body;
import static org.lannorio.wscaf.middleware.Services.call;
import static org.lannorio.wscaf.middleware.Services.id;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;
import org.apache.xmlbeans.XmlObject;
import org.junit.Test;
import org.lannorio.wscaf.types.wscf.ParticipantAddedDocument;
import org.lannorio.wscaf.types.wscf.ParticipantListDocument;
import org.lannorio.wscaf.types.wscf.ParticipantRemovedDocument;
import org.lannorio.wscaf.types.wscf.ParticipantReplacedDocument;
import org.lannorio.wscaf.types.wscf.RegistrationReplacedDocument;
import org.lannorio.wscaf.types.wscf.ResponseFaultType;
import org.lannorio.wscaf.types.wscf.StatusDocument;
import org.lannorio.wscaf.utils.AddressingUtils;
import org.lannorio.wscaf.utils.ClientUtils;
import org.lannorio.wscaf.utils.ClientUtils.ParticipantsType;
import org.lannorio.wscaf.utils.ClientUtils.ReplaceParticipantType;
import org.lannorio.wscaf.utils.Constants;
import org.lannorio.wscaf.utils.ConversionUtils;

/**
 * RegistrationService over SOAP/HTTP, with the wscf:registrationContext header.
 */
public class RegistrationServiceTest {

	/**
	 * Fixed addresses that these tests compare as strings; ONE and TWO differ only in their path.
	 */
	static final EndpointReference ONE = new EndpointReference("http://localhost:1/one");
	static final EndpointReference TWO = new EndpointReference("http://localhost:1/two");

	/** The registrationContext header of a begun activity, as ClientUtils builds it. */
	static OMElement registration(OMElement context) throws Exception {
		// Builds the header from the context's identifier and the running server's ContextManager
		// and RegistrationService EPRs, rather than taking one from the begin response.
		return ConversionUtils.xBeanToOM(ClientUtils.createRegistrationContext(id(context),
				Services.epr("ContextManager"), Services.epr("RegistrationService")));
	}

	/**
	 * Wraps one protocol's participants as the single-entry array that the add and remove request
	 * builders take.
	 */
	static ParticipantsType[] group(String protocol, EndpointReference[] participants) {
		return new ParticipantsType[] {new ParticipantsType(protocol, participants)};
	}

	/** Adds the participants, answering the fault of participantAdded or null. */
	static ResponseFaultType add(OMElement registration, String protocol, EndpointReference[] participants) throws Exception {
		// Problems are reported as a fault element inside participantAdded rather than as a SOAP
		// fault. A null return therefore means the call did not report one, which is what the
		// tests assert after a clean add.
		ParticipantAddedDocument added = (ParticipantAddedDocument) body(call("RegistrationService", registration,
				ClientUtils.createAddParticipant(group(protocol, participants))), ParticipantAddedDocument.type);
		return added.getParticipantAdded().getFault();
	}

	/** The addresses of the participants of the protocol, or null for a nil list. */
	static List participants(OMElement registration, String protocol) throws Exception {
		ParticipantListDocument.ParticipantList list = ((ParticipantListDocument) body(call("RegistrationService",
				registration, ClientUtils.createGetParticipants(protocol)), ParticipantListDocument.type)).getParticipantList();
		// A nil list stands for a protocol with no participants, as before any add or for a
		// protocol never used. It is returned as null so that tests can tell it apart from an
		// empty list.
		if (list.isNil())
			return null;
		List addresses = new ArrayList();
		// Each entry is a service reference; only the address of the EPR converted back from it is
		// kept, for comparison.
		for (int i = 0; i < list.getParticipants().getParticipantArray().length; i++)
			addresses.add(AddressingUtils.serviceRefToEPR(list.getParticipants().getParticipantArray(i)).getAddress());
		return addresses;
	}

	/**
	 * Asks RegistrationService, not ContextService, for the status, so it can be used with only a
	 * registration header.
	 */
	static QName status(OMElement registration) throws Exception {
		return ((StatusDocument) body(call("RegistrationService", registration,
				ClientUtils.createGetStatusDocument()), StatusDocument.type)).getStatus();
	}

	/** The text inside the fault-detail's ctx entry of that name, or null when it is missing. */
	static String detail(ResponseFaultType fault, String name) {
		// The path matches any descendant of the fault-detail with that local name in the
		// CONTEXT_NS namespace, and only the first match is used. For example,
		// "duplicate-participant" yields the duplicated address.
		XmlObject[] entries = fault.getFaultDetail().selectPath("declare namespace ctx='" + Constants.CONTEXT_NS + "' .//ctx:" + name);
		return entries.length == 0 ? null : entries[0].newCursor().getTextValue().trim();
	}

	@Test
	public void addedParticipantsAreListedInTheOrderTheyCame() throws Exception {
		OMElement registration = registration(begin(null));
		assertNull(participants(registration, "LRA"));

		// ONE and TWO added in one request are listed in that order; ACID, never added to, still
		// answers a nil list.
		assertNull(add(registration, "LRA", new EndpointReference[] {ONE, TWO}));

		List expected = new ArrayList();
		expected.add(ONE.getAddress());
		expected.add(TWO.getAddress());
		assertEquals(expected, participants(registration, "LRA"));
		assertNull(participants(registration, "ACID"));
	}

	@Test
	public void duplicatesUnsupportedProtocolsAndUnknownParticipantsComeBackAsFaults() throws Exception {
		OMElement registration = registration(begin(null));
		add(registration, "LRA", new EndpointReference[] {ONE});

		// After ONE alone, adding TWO and then ONE adds TWO and rejects ONE. So successCount is 1,
		// the code is DuplicateParticipant, and the detail names ONE's address.
		ResponseFaultType duplicate = add(registration, "LRA", new EndpointReference[] {TWO, ONE});
		assertEquals(new QName(Constants.COORDINATION_NS, "DuplicateParticipant"), duplicate.getFaultCode());
		assertEquals(1, duplicate.getSuccessCount());
		assertEquals(ONE.getAddress(), detail(duplicate, "duplicate-participant"));

		// An unknown protocol adds nothing: successCount is 0 and the detail names the protocol as
		// sent.
		ResponseFaultType invalid = add(registration, "XYZ", new EndpointReference[] {ONE});
		assertEquals(new QName(Constants.COORDINATION_NS, "InvalidProtocol"), invalid.getFaultCode());
		assertEquals(0, invalid.getSuccessCount());
		assertEquals("XYZ", detail(invalid, "protocol"));

		// Removing an address never added is answered by ParticipantNotFound, with the requested
		// address echoed in the detail.
		ParticipantRemovedDocument removed = (ParticipantRemovedDocument) body(call("RegistrationService", registration,
				ClientUtils.createRemoveParticipant(group("LRA", new EndpointReference[] {
						new EndpointReference("http://localhost:1/never")}))), ParticipantRemovedDocument.type);
		assertEquals(new QName(Constants.COORDINATION_NS, "ParticipantNotFound"),
				removed.getParticipantRemoved().getFault().getFaultCode());
		assertEquals("http://localhost:1/never", detail(removed.getParticipantRemoved().getFault(), "requestedParticipant"));
	}

	@Test
	public void removedParticipantIsNoLongerListed() throws Exception {
		OMElement registration = registration(begin(null));
		add(registration, "LRA", new EndpointReference[] {ONE, TWO});

		// Removing ONE out of ONE and TWO sets no fault and leaves only TWO listed.
		ParticipantRemovedDocument removed = (ParticipantRemovedDocument) body(call("RegistrationService", registration,
				ClientUtils.createRemoveParticipant(group("LRA", new EndpointReference[] {ONE}))), ParticipantRemovedDocument.type);
		assertFalse(removed.getParticipantRemoved().isSetFault());

		List expected = new ArrayList();
		expected.add(TWO.getAddress());
		assertEquals(expected, participants(registration, "LRA"));
	}

	@Test
	public void replacedParticipantTakesTheOldOnesPlace() throws Exception {
		OMElement registration = registration(begin(null));
		add(registration, "LRA", new EndpointReference[] {ONE, TWO});
		EndpointReference three = new EndpointReference("http://localhost:1/three");

		// Replacing ONE by three keeps ONE's position, so the list becomes three then TWO, and the
		// answer reports the activity as still running.
		ParticipantReplacedDocument replaced = (ParticipantReplacedDocument) body(call("RegistrationService", registration,
				ClientUtils.createReplaceParticipant(new ReplaceParticipantType[] {new ReplaceParticipantType("LRA", ONE, three)})),
				ParticipantReplacedDocument.type);
		assertFalse(replaced.getParticipantReplaced().isSetFault());
		assertEquals(Constants.STATE_RUNNING.toString(), replaced.getParticipantReplaced().getStatus());

		List expected = new ArrayList();
		expected.add(three.getAddress());
		expected.add(TWO.getAddress());
		assertEquals(expected, participants(registration, "LRA"));
	}

	@Test
	public void getStatusAnswersAlsoOnceTheActivityHasEnded() throws Exception {
		OMElement context = begin(null);
		OMElement registration = registration(context);
		assertEquals(Constants.STATE_RUNNING, status(registration));

		// Completing an activity that has no participants ends it as COMPLETED, and the
		// registration header still gets a status answer afterwards.
		call("ContextService", context, ClientUtils.createCompleteDocument(Constants.SUCCESS_NAME));
		assertEquals(Constants.STATE_COMPLETED, status(registration));
	}

	@Test
	public void registrationReplacedMakesTheSenderTheRegistrationService() throws Exception {
		OMElement context = begin(null);
		// The client is built by hand so its From address can be set; the service takes that
		// sender as the new registration service in the stored context.
		ServiceClient client = Services.client("RegistrationService", registration(context));
		client.getOptions().setFrom(new EndpointReference("http://localhost:1/new-registration"));
		RegistrationReplacedDocument request = RegistrationReplacedDocument.Factory.newInstance();
		request.addNewRegistrationReplaced();
		call(client, request);

		OMElement contents = ContextManagerTest.contents(context);
		assertEquals("http://localhost:1/new-registration", org.lannorio.wscaf.utils.ContextUtils
				.getEndpointElement(contents, Constants.REGISTRATION_SERVICE_NAME).getAddress());
	}

	@Test
	public void aWsrfLraParticipantLetsTheActivityComplete() throws Exception {
		OMElement context = begin(null);
		// WSRF-LRA is accepted as a protocol without a fault, and completing with such a
		// participant still ends in COMPLETED.
		assertNull(add(registration(context), "WSRF-LRA", new EndpointReference[] {ONE}));

		call("ContextService", context, ClientUtils.createCompleteDocument(Constants.SUCCESS_NAME));
		assertTrue(Constants.STATE_COMPLETED.equals(ContextServiceTest.status(context)));
	}
}
