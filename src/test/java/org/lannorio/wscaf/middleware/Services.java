package org.lannorio.wscaf.middleware;

import java.net.ServerSocket;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.transport.http.SimpleHTTPServer;
import org.apache.axis2.wsdl.WSDLConstants;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;
import org.lannorio.wscaf.utils.ClientUtils;
import org.lannorio.wscaf.utils.Constants;
import org.lannorio.wscaf.utils.ConversionUtils;

/**
 * Test helper: the services started once, in this JVM, by SimpleHTTPServer on a free loopback
 * port from the project's Axis2 repository, and SOAP calls to them.
 */
public class Services {

	private static String base;
	private static ConfigurationContext clientContext;

	/** The EPR of a service of the running server, which is started on the first call. */
	public static synchronized EndpointReference epr(String service) throws Exception {
		if (base == null) {
			ServerSocket socket = new ServerSocket(0);
			int port = socket.getLocalPort();
			socket.close();
			SimpleHTTPServer.main(new String[] {"-p" + port, System.getProperty("axis2.repository")});
			base = "http://localhost:" + port + "/axis2/services/";
			clientContext = ConfigurationContextFactory.createConfigurationContextFromFileSystem(null, null);
		}
		return new EndpointReference(base + service);
	}

	/** A client of the service, with addressing, that sends the header if there is one. */
	public static ServiceClient client(String service, OMElement header) throws Exception {
		EndpointReference to = epr(service);
		ServiceClient client = new ServiceClient(clientContext, null);
		client.getOptions().setTo(to);
		client.engageModule("addressing");
		if (header != null)
			client.addHeader(header.cloneOMElement());
		return client;
	}

	/**
	 * Sends the request, with its element's name as the action, and answers the whole response
	 * envelope, or throws its fault.
	 */
	public static SOAPEnvelope call(ServiceClient client, XmlObject request) throws Exception {
		try {
			OMElement body = ConversionUtils.xBeanToOM(request);
			client.getOptions().setAction(body.getLocalName());
			client.sendReceive(body);
			SOAPEnvelope envelope = client.getLastOperationContext()
					.getMessageContext(WSDLConstants.MESSAGE_LABEL_IN_VALUE).getEnvelope();
			envelope.build();
			return envelope;
		} finally {
			client.cleanupTransport();
		}
	}

	/** call, with a new client of the service. */
	public static SOAPEnvelope call(String service, OMElement header, XmlObject request) throws Exception {
		return call(client(service, header), request);
	}

	/** The response's body as an XmlBeans document of the given type. */
	public static XmlObject body(SOAPEnvelope envelope, SchemaType type) throws Exception {
		return XmlBeans.getContextTypeLoader().parse(envelope.getBody().getFirstElement().getXMLStreamReader(), type, null);
	}

	/** The fault code of a call that must fail. */
	public static QName faultCode(String service, OMElement header, XmlObject request) throws Exception {
		try {
			call(service, header, request);
		} catch (AxisFault fault) {
			return fault.getFaultCode();
		}
		throw new AssertionError("no fault");
	}

	/** Begins an activity, a child of the one whose context is given, and answers its ctx:context. */
	public static OMElement begin(OMElement parent) throws Exception {
		SOAPEnvelope response = call("ContextService", parent, ClientUtils.createBegin(Constants.CONTEXT_NAME));
		return response.getHeader().getFirstChildWithName(Constants.CONTEXT_NAME);
	}

	/** The text of the context-identifier of a context. */
	public static String id(OMElement context) {
		return context.getFirstChildWithName(Constants.CONTEXT_IDENTIFIER_NAME).getText();
	}
}
