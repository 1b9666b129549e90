package org.lannorio.wscaf.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Stub;
import org.junit.Test;
import org.lannorio.wscaf.middleware.wslra.compensator.CompensatorServiceStub;

/**
 * Job 17: ClientUtils puts a context and a ReplyTo on a Stub.
 */
public class ClientUtilsTest {

	@Test
	public void putContextReplacesTheStubsHeadersAndPutReplySetsReplyTo() throws Exception {
		Stub stub = new CompensatorServiceStub();
		stub._getServiceClient().addStringHeader(Constants.COORDINATOR_SERVICE, "old");

		ClientUtils.putContext(stub, ContextUtilsTest.context("ctx/4"));
		ClientUtils.putReply(stub, new EndpointReference("http://localhost:1/reply"));

		SOAPEnvelope envelope = OMAbstractFactory.getSOAP11Factory().getDefaultEnvelope();
		stub._getServiceClient().addHeadersToEnvelope(envelope);
		assertEquals(Constants.CONTEXT_NAME, envelope.getHeader().getFirstElement().getQName());
		assertNull(envelope.getHeader().getFirstChildWithName(Constants.COORDINATOR_SERVICE));
		assertEquals("http://localhost:1/reply", stub._getServiceClient().getOptions().getReplyTo().getAddress());
	}
}
