/*
 * Checks ClientUtils against a generated compensator stub and a built context document. putContext
 * must replace the headers already on the stub, and putReply must set ReplyTo in the client's
 * options. addServiceReference must add an EPR that ContextUtils can read back by name.
 */
package org.lannorio.wscaf.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Stub;
import org.junit.Test;
import org.lannorio.wscaf.middleware.wslra.compensator.CompensatorServiceStub;
import org.lannorio.wscaf.types.wsctx.ContextDocument;

/**
 * ClientUtils puts a context and a ReplyTo on a Stub, and adds service references.
 */
public class ClientUtilsTest {

	@Test
	public void putContextReplacesTheStubsHeadersAndPutReplySetsReplyTo() throws Exception {
		Stub stub = new CompensatorServiceStub();
		// An earlier header that is expected to be gone after putContext, showing it replaces
		// rather than appends.
		stub._getServiceClient().addStringHeader(Constants.COORDINATOR_SERVICE, "old");

		ClientUtils.putContext(stub, ContextUtilsTest.context("ctx/4"));
		ClientUtils.putReply(stub, new EndpointReference("http://localhost:1/reply"));

		SOAPEnvelope envelope = OMAbstractFactory.getSOAP11Factory().getDefaultEnvelope();
		// Headers on the client only show up once copied into an envelope, so a fresh SOAP 1.1
		// envelope is filled to inspect them.
		stub._getServiceClient().addHeadersToEnvelope(envelope);
		assertEquals(Constants.CONTEXT_NAME, envelope.getHeader().getFirstElement().getQName());
		assertNull(envelope.getHeader().getFirstChildWithName(Constants.COORDINATOR_SERVICE));
		assertEquals("http://localhost:1/reply", stub._getServiceClient().getOptions().getReplyTo().getAddress());
	}

	@Test
	public void addServiceReferenceAddsAnEprToTheContext() throws Exception {
		ContextDocument context = ClientUtils.createContext("ctx/5", new EndpointReference("http://localhost:1/manager"));
		ClientUtils.addServiceReference(context, Constants.CONTEXT_SERVICE_NAME, new EndpointReference("http://localhost:1/service"));

		assertEquals("http://localhost:1/service", ContextUtils.getEndpointElement(
				ConversionUtils.xBeanToOM(context), Constants.CONTEXT_SERVICE_NAME).getAddress());
	}
}
