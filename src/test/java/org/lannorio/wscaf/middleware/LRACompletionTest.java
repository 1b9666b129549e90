/*
 * Tests that completing an activity through ContextService drives its registered participants. A
 * StandInCompensator on a loopback port records each complete, compensate or forget message it
 * receives. Each test then compares that record, and the activity's status, with what it expects.
 * One compensator is started for the whole class and shared by every test. For that reason forget
 * clears its record before each test and rebuilds the two participant addresses under its base
 * address. beginWithTwo registers first and then second under LRA, and newestFirst builds the
 * expected record in reverse order of registration.
 */
package org.lannorio.wscaf.middleware;

import static org.junit.Assert.assertEquals;
import static org.lannorio.wscaf.middleware.ContextServiceTest.status;
import static org.lannorio.wscaf.middleware.RegistrationServiceTest.add;
import static org.lannorio.wscaf.middleware.RegistrationServiceTest.participants;
import static org.lannorio.wscaf.middleware.RegistrationServiceTest.registration;
import static org.lannorio.wscaf.middleware.Services.begin;
import static org.lannorio.wscaf.middleware.Services.call;
import static org.lannorio.wscaf.middleware.Services.id;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.addressing.EndpointReference;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lannorio.wscaf.stubs.StandInCompensator;
import org.lannorio.wscaf.types.wsctx.AssertionType;
import org.lannorio.wscaf.types.wsctx.CompleteDocument;
import org.lannorio.wscaf.utils.ClientUtils;
import org.lannorio.wscaf.utils.Constants;

/**
 * Completing an activity through its protocols, with participants at the stand-in
 * compensator of stubs/.
 */
public class LRACompletionTest {

	/**
	 * Shared by all tests, so its received list outlives each test and has to be cleared in
	 * forget.
	 */
	static StandInCompensator compensator;
	/**
	 * Participant addresses as paths under the compensator's address; the compensator records the
	 * participant-id each message carries, which tells the two apart.
	 */
	String first;
	String second;

	@BeforeClass
	public static void startCompensator() throws Exception {
		// Port 0 lets the system pick a free loopback port, so runs never depend on a fixed one
		// being open.
		compensator = new StandInCompensator(0);
	}

	@AfterClass
	public static void stopCompensator() {
		compensator.stop();
	}

	@Before
	public void forget() {
		// Without this clear, messages from an earlier test would still be in the list that the
		// next test compares with equality.
		compensator.getReceived().clear();
		first = compensator.getAddress() + "/first";
		second = compensator.getAddress() + "/second";
	}

	/** Begins an activity with the two participants under LRA. */
	OMElement beginWithTwo() throws Exception {
		// A null parent begins a top-level activity, which has no parent to hand its participants
		// to.
		OMElement context = begin(null);
		add(registration(context), "LRA", new EndpointReference[] {
				new EndpointReference(first), new EndpointReference(second)});
		return context;
	}

	/** What the stand-in must have received: each participant, newest first, with the activity. */
	List newestFirst(String operation, OMElement context) {
		// With first registered before second, the expected list is the entry for second followed
		// by the one for first, and both name the activity's context-identifier as lra-id. For
		// example, with "complete" the first entry is "complete participant-id=" + second + "
		// lra-id=" + id(context).
		return Arrays.asList(new String[] {operation + " participant-id=" + second + " lra-id=" + id(context),
				operation + " participant-id=" + first + " lra-id=" + id(context)});
	}

	@Test
	public void successSendsCompleteNewestFirst() throws Exception {
		OMElement context = beginWithTwo();
		// A SUCCESS completion must send complete to each participant and leave the activity
		// LRA-completed.
		call("ContextService", context, ClientUtils.createCompleteDocument(Constants.SUCCESS_NAME));

		assertEquals(newestFirst("complete", context), compensator.getReceived());
		assertEquals(Constants.STATE_LRA_COMPLETED, status(context));
	}

	@Test
	public void failSendsCompensate() throws Exception {
		OMElement context = beginWithTwo();
		// A FAIL completion sends compensate instead, in the same newest-first order, and ends in
		// the compensated state.
		call("ContextService", context, ClientUtils.createCompleteDocument(Constants.FAIL_NAME));

		assertEquals(newestFirst("compensate", context), compensator.getReceived());
		assertEquals(Constants.STATE_LRA_COMPENSATED, status(context));
	}

	@Test
	public void noStatusSendsForget() throws Exception {
		OMElement context = beginWithTwo();
		// The complete request carries an assertion with no completion status. Each participant is
		// sent forget, yet the activity is still reported as LRA-completed.
		CompleteDocument complete = CompleteDocument.Factory.newInstance();
		complete.setComplete(AssertionType.Factory.newInstance());
		call("ContextService", context, complete);

		assertEquals(newestFirst("forget", context), compensator.getReceived());
		assertEquals(Constants.STATE_LRA_COMPLETED, status(context));
	}

	@Test
	public void anUnreachableParticipantFailsTheCompletion() throws Exception {
		// Binding port 0 and closing the socket at once gives a local port that nothing listens
		// on, so the participant's address refuses the connection.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		OMElement context = begin(null);
		add(registration(context), "LRA", new EndpointReference[] {
				new EndpointReference("http://localhost:" + socket.getLocalPort() + "/closed")});

		call("ContextService", context, ClientUtils.createCompleteDocument(Constants.SUCCESS_NAME));
		// A participant that cannot be reached turns a successful completion into the
		// failed-to-complete state rather than a fault from the call.
		assertEquals(Constants.STATE_LRA_FAILED_TO_COMPLETE, status(context));
	}

	@Test
	public void aNestedLraHandsItsParticipantsToItsParent() throws Exception {
		OMElement parent = begin(null);
		OMElement child = begin(parent);
		add(registration(child), "LRA", new EndpointReference[] {new EndpointReference(first)});

		// Completing the nested activity sends nothing to its participant. Its registration moves
		// to the parent's LRA list, and only the parent's completion reaches it, with the parent's
		// identifier as lra-id.
		call("ContextService", child, ClientUtils.createCompleteDocument(Constants.SUCCESS_NAME));
		assertEquals(new ArrayList(), compensator.getReceived());
		assertEquals(Arrays.asList(new String[] {first}), participants(registration(parent), "LRA"));

		call("ContextService", parent, ClientUtils.createCompleteDocument(Constants.SUCCESS_NAME));
		assertEquals(Arrays.asList(new String[] {"complete participant-id=" + first + " lra-id=" + id(parent)}), compensator.getReceived());
	}

	@Test
	public void acidAndBpLeaveTheActivityRunning() throws Exception {
		// Only LRA participants are driven on completion. Under ACID or BP the activity stays
		// running, and the compensator's record, checked once after the loop, stays empty.
		String[] protocols = {"ACID", "BP"};
		for (int i = 0; i < protocols.length; i++) {
			OMElement context = begin(null);
			add(registration(context), protocols[i], new EndpointReference[] {new EndpointReference(first)});

			call("ContextService", context, ClientUtils.createCompleteDocument(Constants.SUCCESS_NAME));
			assertEquals(Constants.STATE_RUNNING, status(context));
		}
		assertEquals(new ArrayList(), compensator.getReceived());
	}
}
