/*
 * Drives the ContextService over SOAP and checks begin, complete, the default timeout and expiry
 * handling. status, waitForStatus and beginExpiring are shared helpers, and ContextManagerTest
 * reuses waitForStatus. Two checks look inside the services through this JVM, by its thread list
 * and the ContextManager singleton, so they rely on the services running in the test's own
 * process.
 */
package org.lannorio.wscaf.middleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.lannorio.wscaf.middleware.Services.begin;
import static org.lannorio.wscaf.middleware.Services.body;
import static org.lannorio.wscaf.middleware.Services.call;
import static org.lannorio.wscaf.middleware.Services.faultCode;
import static org.lannorio.wscaf.middleware.Services.id;

import java.util.Calendar;
import java.util.TimeZone;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.xmlbeans.GDuration;
import org.junit.Test;
import org.lannorio.wscaf.core.wsctx.services.ContextManager;
import org.lannorio.wscaf.core.wsctx.types.ContextIdentifier;
import org.lannorio.wscaf.types.wsctx.BeginDocument;
import org.lannorio.wscaf.types.wsctx.GetStatusDocument;
import org.lannorio.wscaf.types.wsctx.GetTimeoutDocument;
import org.lannorio.wscaf.types.wsctx.GotStatusDocument;
import org.lannorio.wscaf.types.wsctx.SetTimeoutDocument;
import org.lannorio.wscaf.types.wsctx.TimeoutDocument;
import org.lannorio.wscaf.utils.ClientUtils;
import org.lannorio.wscaf.utils.Constants;
import org.lannorio.wscaf.utils.ConversionUtils;

/**
 * ContextService over SOAP/HTTP.
 */
public class ContextServiceTest {

	/**
	 * Asks for the status of the activity named in the context header and reads it from the
	 * answer, parsed as a GotStatusDocument.
	 */
	static QName status(OMElement context) throws Exception {
		GetStatusDocument request = GetStatusDocument.Factory.newInstance();
		request.addNewGetStatus();
		return ((GotStatusDocument) body(call("ContextService", context, request), GotStatusDocument.type)).getGotStatus().getStatus();
	}

	/**
	 * Polls at most 50 more times, 100 ms apart, so it gives up after about five seconds and
	 * returns the last status it read, letting the caller's assertEquals show the actual value.
	 */
	static QName waitForStatus(OMElement context, QName expected) throws Exception {
		QName status = status(context);
		for (int i = 0; i < 50 && !expected.equals(status); i++) {
			Thread.sleep(100);
			status = status(context);
		}
		return status;
	}

	/**
	 * Counts threads whose names start with Timer-, the default names java.util.Timer gives its
	 * threads; only this JVM's threads are seen.
	 */
	static int timerThreads() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().startsWith("Timer-"))
				count++;
		return count;
	}

	/**
	 * Sends no header, so this begins a new top-level activity with the given expiry; returns the
	 * context from the answer's header.
	 */
	static OMElement beginExpiring(Calendar expiresAt) throws Exception {
		BeginDocument request = ClientUtils.createBegin(Constants.CONTEXT_NAME);
		request.getBegin().setExpiresAt(expiresAt);
		return call("ContextService", null, request).getHeader().getFirstChildWithName(Constants.CONTEXT_NAME);
	}

	@Test
	public void beginWithoutHeaderAnswersTheNewIdentifierAndContext() throws Exception {
		SOAPEnvelope response = call("ContextService", null, ClientUtils.createBegin(Constants.CONTEXT_NAME));

		OMElement begun = response.getBody().getFirstElement();
		assertEquals(new QName(Constants.CONTEXT_NS, "begun"), begun.getQName());
		String identifier = begun.getFirstChildWithName(Constants.CONTEXT_IDENTIFIER_NAME).getText();
		OMElement context = response.getHeader().getFirstChildWithName(Constants.CONTEXT_NAME);
		assertNotNull(context);
		assertEquals(identifier, id(context));
		assertEquals(Constants.STATE_RUNNING, status(context));

		// If each of the three begins kept its own timer thread alive, the count would rise by
		// three; the check allows less than that.
		int timers = timerThreads();
		for (int i = 0; i < 3; i++)
			begin(null);
		assertTrue(timerThreads() < timers + 3);
	}

	@Test
	public void beginWithContextMakesAChildOfIt() throws Exception {
		OMElement parent = begin(null);
		OMElement child = begin(parent);

		OMElement named = child.getFirstChildWithName(Constants.PARENT_CONTEXT_NAME)
				.getFirstChildWithName(Constants.CONTEXT_NAME);
		assertEquals(id(parent), id(named));
		// Checked directly on the ContextManager singleton, which sees the child only when the
		// services share this JVM.
		assertTrue(ContextManager.getInstance().getContext(new ContextIdentifier(id(parent)))
				.getChildren().contains(new ContextIdentifier(id(child))));
	}

	@Test
	public void completeEndsCompletedAndIsRefusedAfterwardsOrWhenUnknown() throws Exception {
		OMElement context = begin(null);
		call("ContextService", context, ClientUtils.createCompleteDocument(Constants.SUCCESS_NAME));
		assertEquals(Constants.STATE_COMPLETED, status(context));

		QName invalid = new QName(Constants.CONTEXT_NS, "InvalidContext");
		assertEquals(invalid, faultCode("ContextService", context,
				ClientUtils.createCompleteDocument(Constants.SUCCESS_NAME)));
		// Completing an unknown identifier gets the same InvalidContext fault as a second
		// complete.
		OMElement unknown = ConversionUtils.xBeanToOM(ClientUtils.createContext("nobody/0", Services.epr("ContextManager")));
		assertEquals(invalid, faultCode("ContextService", unknown,
				ClientUtils.createCompleteDocument(Constants.SUCCESS_NAME)));
	}

	@Test
	public void defaultTimeoutIsSetReadAndAppliedToBeginsAtTheEpoch() throws Exception {
		OMElement context = begin(null);
		SetTimeoutDocument setTimeout = SetTimeoutDocument.Factory.newInstance();
		setTimeout.addNewSetTimeout().setTimeout(new GDuration("PT2S"));
		call("ContextService", context, setTimeout);

		GetTimeoutDocument getTimeout = GetTimeoutDocument.Factory.newInstance();
		getTimeout.addNewGetTimeout();
		GDuration timeout = ((TimeoutDocument) body(call("ContextService", context, getTimeout), TimeoutDocument.type)).getTimeout().getTimeout();
		// compareToGDuration answers 0 for equal durations, so the timeout read back must equal
		// the two seconds set.
		assertEquals(0, timeout.compareToGDuration(new GDuration("PT2S")));

		// An expiry at the epoch is not refused as past, unlike the one a minute ago in the next
		// test; with a two-second default, the activity starts running and then times out.
		Calendar epoch = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		epoch.setTimeInMillis(0);
		OMElement expiring = beginExpiring(epoch);
		assertEquals(Constants.STATE_RUNNING, status(expiring));
		assertEquals(Constants.STATE_TIMED_OUT, waitForStatus(expiring, Constants.STATE_TIMED_OUT));

		// With the default set back to zero, the same epoch expiry leaves the new activity
		// running.
		setTimeout.getSetTimeout().setTimeout(new GDuration("PT0S"));
		call("ContextService", context, setTimeout);
		assertEquals(Constants.STATE_RUNNING, status(beginExpiring(epoch)));
	}

	@Test
	public void expiryTimesOutRefusesPastTimesAndRequestsNeedAContext() throws Exception {
		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.SECOND, 2);
		OMElement expiring = beginExpiring(soon);
		assertEquals(Constants.STATE_TIMED_OUT, waitForStatus(expiring, Constants.STATE_TIMED_OUT));

		// A time that has already passed, one minute ago, is refused with TimeoutNotSupported
		// instead of starting an activity.
		Calendar past = Calendar.getInstance();
		past.add(Calendar.MINUTE, -1);
		BeginDocument request = ClientUtils.createBegin(Constants.CONTEXT_NAME);
		request.getBegin().setExpiresAt(past);
		assertEquals(new QName(Constants.CONTEXT_NS, "TimeoutNotSupported"),
				faultCode("ContextService", null, request));

		// Complete needs a context header; without one it fails with NoContext.
		assertEquals(new QName(Constants.CONTEXT_NS, "NoContext"),
				faultCode("ContextService", null, ClientUtils.createCompleteDocument(Constants.SUCCESS_NAME)));
	}
}
