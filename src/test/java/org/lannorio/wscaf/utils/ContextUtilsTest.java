/*
 * Checks ContextUtils.getContext on hand-built messages, and its EPR helpers on a context built by
 * ClientUtils. message makes an envelope with or without a header, and with one optional header
 * block. missing runs getContext and returns the element named by ElementNotFound, failing the
 * test when a context is found instead.
 */
package org.lannorio.wscaf.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.context.MessageContext;
import org.junit.Test;
import org.lannorio.wscaf.utils.exceptions.ElementNotFound;

/**
 * Finding a context in a message's header, and its EPR children.
 */
public class ContextUtilsTest {

	static final SOAPFactory SOAP = OMAbstractFactory.getSOAP11Factory();

	/**
	 * A context document with the given identifier and a ContextManager EPR, converted to an Axiom
	 * element.
	 */
	static OMElement context(String id) throws Exception {
		return ConversionUtils.xBeanToOM(ClientUtils.createContext(id, new EndpointReference("http://localhost:1/manager")));
	}

	static MessageContext message(boolean header, OMElement headerBlock) throws Exception {
		SOAPEnvelope envelope = SOAP.createSOAPEnvelope();
		if (header)
			SOAP.createSOAPHeader(envelope);
		SOAP.createSOAPBody(envelope);
		if (headerBlock != null)
			envelope.getHeader().addChild(headerBlock);
		MessageContext message = new MessageContext();
		message.setEnvelope(envelope);
		return message;
	}

	static QName missing(MessageContext message) {
		try {
			ContextUtils.getContext(message, Constants.CONTEXT_NAME);
		} catch (ElementNotFound e) {
			return e.getMissingElement();
		}
		fail("a context was found");
		// Never reached because fail throws; the return only satisfies the compiler's need for a
		// value.
		return null;
	}

	@Test
	public void getContextNamesWhatIsMissing() throws Exception {
		// No header and an empty header both report the context element as missing. A context
		// whose identifier has been detached reports the identifier instead.
		assertEquals(Constants.CONTEXT_NAME, missing(message(false, null)));
		assertEquals(Constants.CONTEXT_NAME, missing(message(true, null)));
		OMElement noIdentifier = context("ctx/1");
		noIdentifier.getFirstChildWithName(Constants.CONTEXT_IDENTIFIER_NAME).detach();
		assertEquals(Constants.CONTEXT_IDENTIFIER_NAME, missing(message(true, noIdentifier)));
	}

	@Test
	public void getContextAnswersTheContextAndSetsItsIdentifier() throws Exception {
		MessageContext message = message(true, context("ctx/2"));
		OMElement found = ContextUtils.getContext(message, Constants.CONTEXT_NAME);

		// assertSame checks that the header block itself is returned, not a copy. The identifier's
		// text is also stored on the message as CurrentContextIdentifier.
		assertSame(message.getEnvelope().getHeader().getFirstElement(), found);
		assertEquals("ctx/2", message.getProperty(Constants.CurrentContextIdentifier));
	}

	@Test
	public void endpointElementsAreReadAndAdded() throws Exception {
		OMElement context = context("ctx/3");
		assertEquals("http://localhost:1/manager",
				ContextUtils.getEndpointElement(context, Constants.CONTEXT_MANAGER_NAME).getAddress());

		// addService adds an EPR child that getEndpointElement then finds by the same name, next
		// to the ContextManager EPR set at creation.
		ContextUtils.addService(context, Constants.CONTEXT_SERVICE_NAME, new EndpointReference("http://localhost:1/service"));
		assertEquals("http://localhost:1/service",
				ContextUtils.getEndpointElement(context, Constants.CONTEXT_SERVICE_NAME).getAddress());
	}
}
