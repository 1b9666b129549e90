/*
 * Drives the ContextManager over SOAP after starting activities on the ContextService. The tests
 * check that getContents echoes an activity's identifier, parent and expiry, and that setContents
 * adds endpoints, extra elements and an expiry that later times the activity out. They also check
 * which faults come back for completed or unknown activities.
 */
package org.lannorio.wscaf.middleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.lannorio.wscaf.middleware.Services.begin;
import static org.lannorio.wscaf.middleware.Services.call;
import static org.lannorio.wscaf.middleware.Services.faultCode;
import static org.lannorio.wscaf.middleware.Services.id;

import java.util.Calendar;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.addressing.EndpointReference;
import org.junit.Test;
import org.lannorio.wscaf.types.wsctx.BeginDocument;
import org.lannorio.wscaf.types.wsctx.ContextIdentifierType;
import org.lannorio.wscaf.types.wsctx.SetContentsDocument;
import org.lannorio.wscaf.utils.ClientUtils;
import org.lannorio.wscaf.utils.Constants;
import org.lannorio.wscaf.utils.ContextUtils;
import org.lannorio.wscaf.utils.SOAPUtils;

/**
 * ContextManager over SOAP/HTTP.
 */
public class ContextManagerTest {

	/**
	 * Sends getContents with context as the SOAP header and takes the Context element from inside
	 * the first body element of the answer.
	 */
	static OMElement contents(OMElement context) throws Exception {
		return call("ContextManager", context, ClientUtils.createGetContentsDocument())
				.getBody().getFirstElement().getFirstChildWithName(Constants.CONTEXT_NAME);
	}

	/**
	 * The identifier is copied from the header context, so the request names the same activity
	 * that the header does.
	 */
	static SetContentsDocument setContents(OMElement context, String registration, String coordinator) throws Exception {
		ContextIdentifierType identifier = ContextIdentifierType.Factory.newInstance();
		identifier.setStringValue(id(context));
		return ClientUtils.createSetContents(identifier,
				new EndpointReference(registration), new EndpointReference(coordinator));
	}

	@Test
	public void getContentsAnswersTheActivitysContext() throws Exception {
		// An expiry one hour ahead keeps the parent running for the whole test, yet gives its
		// contents an expires-at attribute to check at the end.
		Calendar later = Calendar.getInstance();
		later.add(Calendar.HOUR, 1);
		BeginDocument request = ClientUtils.createBegin(Constants.CONTEXT_NAME);
		request.getBegin().setExpiresAt(later);
		OMElement parent = call("ContextService", null, request).getHeader().getFirstChildWithName(Constants.CONTEXT_NAME);
		// Beginning with the parent as header makes a child, whose contents must name the parent
		// under the parent-context element.
		OMElement child = begin(parent);

		OMElement contents = contents(child);
		assertEquals(id(child), id(contents));
		assertEquals(id(parent), id(contents.getFirstChildWithName(Constants.PARENT_CONTEXT_NAME)
				.getFirstChildWithName(Constants.CONTEXT_NAME)));
		assertNotNull(contents(parent).getAttributeValue(new QName("expires-at")));
	}

	@Test
	public void setContentsAddsTheRegistrationServiceAndCoordinator() throws Exception {
		OMElement context = begin(null);
		SetContentsDocument request = setContents(context, "http://localhost:1/registration", "http://localhost:1/coordinator");
		// Two elements in another namespace are added to the context; getContents must hand both
		// back with their text.
		SOAPUtils.setAnyElementValue(request.getSetContents().getContext(), "urn:augmenter", "one", "1");
		SOAPUtils.setAnyElementValue(request.getSetContents().getContext(), "urn:augmenter", "two", "2");
		// Two seconds ahead is close enough for waitForStatus, which polls for about five seconds,
		// to see the timeout that this expiry causes.
		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.SECOND, 2);
		request.getSetContents().getContext().setExpiresAt(soon);
		call("ContextManager", context, request);

		OMElement contents = contents(context);
		assertEquals(id(context), id(contents));
		assertEquals("http://localhost:1/registration",
				ContextUtils.getEndpointElement(contents, Constants.REGISTRATION_SERVICE_NAME).getAddress());
		assertEquals("http://localhost:1/coordinator",
				ContextUtils.getEndpointElement(contents, Constants.COORDINATOR_SERVICE).getAddress());
		assertEquals("1", contents.getFirstChildWithName(new QName("urn:augmenter", "one")).getText());
		assertEquals("2", contents.getFirstChildWithName(new QName("urn:augmenter", "two")).getText());
		assertEquals(Constants.STATE_TIMED_OUT, ContextServiceTest.waitForStatus(context, Constants.STATE_TIMED_OUT));
	}

	@Test
	public void completedOrUnknownActivitiesAreRefused() throws Exception {
		OMElement context = begin(null);
		// Completing first leaves the activity known but finished; getContents then faults with
		// InvalidContext and setContents with InvalidContextStructure.
		call("ContextService", context, ClientUtils.createCompleteDocument(Constants.SUCCESS_NAME));
		QName invalid = new QName(Constants.CONTEXT_NS, "InvalidContext");
		assertEquals(invalid, faultCode("ContextManager", context, ClientUtils.createGetContentsDocument()));
		assertEquals(new QName(Constants.CONTEXT_NS, "InvalidContextStructure"), faultCode("ContextManager", context,
				setContents(context, "http://localhost:1/registration", "http://localhost:1/coordinator")));

		// An identifier that was never issued gives UnknownContext here, whereas complete on the
		// ContextService answers InvalidContext for one.
		OMElement unknown = org.lannorio.wscaf.utils.ConversionUtils.xBeanToOM(
				ClientUtils.createContext("nobody/1", Services.epr("ContextManager")));
		assertEquals(new QName(Constants.CONTEXT_NS, "UnknownContext"),
				faultCode("ContextManager", unknown, ClientUtils.createGetContentsDocument()));
	}
}
