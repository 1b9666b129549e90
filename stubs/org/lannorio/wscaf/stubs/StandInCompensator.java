/*
 * STAND-IN: this is not part of the middleware. It stands in for the compensator web service of
 * an LRA participant, which is the user's own service. It receives the complete, compensate and
 * forget messages that LRACompletionHandler sends, prints what it got and acknowledges each with
 * an empty SOAP envelope, so the sender sees no fault.
 */
package org.lannorio.wscaf.stubs;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.lannorio.wscaf.utils.Constants;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A compensator service on a loopback port. Each message received is kept, as
 * "operation participant-id=... lra-id=...", in the order it arrived.
 */
public class StandInCompensator {

	private HttpServer server;
	private List received = Collections.synchronizedList(new ArrayList());

	/**
	 * Starts the stand-in on the given loopback port (0 takes a free one).
	 */
	public StandInCompensator(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		System.out.println("[StandInCompensator] Listening at " + getAddress());
	}

	/**
	 * The address participants register with.
	 */
	public String getAddress() {
		return "http://localhost:" + server.getAddress().getPort() + "/compensator";
	}

	/**
	 * The messages received so far, each as "operation participant-id=... lra-id=...".
	 */
	public List getReceived() {
		return received;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws java.io.IOException {
		String envelopeNs = "http://schemas.xmlsoap.org/soap/envelope/";
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
			envelopeNs = request.getDocumentElement().getNamespaceURI();
			Element body = (Element) request.getElementsByTagNameNS(envelopeNs, "Body").item(0);
			Element message = firstElement(body);
			String got = message.getLocalName()
					+ " participant-id=" + text(message, "participant-id")
					+ " lra-id=" + text(request.getDocumentElement(), "lra-id");
			received.add(got);
			System.out.println("[StandInCompensator] Received " + got);
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] answer = ("<soapenv:Envelope xmlns:soapenv=\"" + envelopeNs + "\"><soapenv:Body/></soapenv:Envelope>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private static Element firstElement(Element parent) {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element)
				return (Element) children.item(i);
		}
		return null;
	}

	private static String text(Element parent, String localName) {
		NodeList found = parent.getElementsByTagNameNS(Constants.LRA_NS, localName);
		return found.getLength() == 0 ? null : found.item(0).getTextContent();
	}

	/**
	 * Runs the stand-in until stopped: java StandInCompensator [port], 9090 by default.
	 */
	public static void main(String[] args) throws Exception {
		new StandInCompensator(args.length > 0 ? Integer.parseInt(args[0]) : 9090);
	}
}
