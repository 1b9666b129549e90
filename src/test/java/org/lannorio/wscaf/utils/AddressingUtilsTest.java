/*
 * Checks AddressingUtils conversions between Axis2 EndpointReferences and service references, and
 * the comparison of EPRs. A round trip keeps the address and reference parameters and compares
 * equal to the original. A participant holding only a plain wsa:EndpointReference is also read. A
 * reference marked with another addressing scheme is refused with AddressingNotSupported.
 */
package org.lannorio.wscaf.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.xml.namespace.QName;

import org.apache.axis2.addressing.EndpointReference;
import org.junit.Test;
import org.lannorio.wscaf.types.reference.ServiceRefType;
import org.lannorio.wscaf.types.wscf.AddParticipantDocument;
import org.lannorio.wscaf.utils.exceptions.AddressingNotSupported;

/**
 * EPRs to service references and back, and their comparison.
 */
public class AddressingUtilsTest {

	static EndpointReference epr(String address) throws Exception {
		EndpointReference epr = new EndpointReference(address);
		// Adds a reference parameter so the round trip must carry more than the address. The later
		// lookup uses the QName without its prefix, which still matches because QName equality
		// ignores prefixes.
		epr.addReferenceParameter(new QName("urn:test", "key", "t"), "42");
		return epr;
	}

	@Test
	public void anEprSurvivesTheServiceReference() throws Exception {
		EndpointReference epr = epr("http://localhost:1/service");
		EndpointReference back = AddressingUtils.serviceRefToEPR(AddressingUtils.eprToServiceRef(epr));

		assertEquals("http://localhost:1/service", back.getAddress());
		assertEquals("42", back.getAllReferenceParameters().get(new QName("urn:test", "key")).getText());
		assertTrue(AddressingUtils.compareEPR(epr, back));
	}

	@Test
	public void aParticipantHoldingOnlyItsEprIsRead() throws Exception {
		// The participant holds a hand-written W3C addressing EndpointReference with only an
		// Address, not one produced by eprToServiceRef.
		AddParticipantDocument request = AddParticipantDocument.Factory.parse(
				"<wscf:addParticipant xmlns:wscf='" + Constants.COORDINATION_NS + "'><wscf:participants><wscf:participant>"
				+ "<wsa:EndpointReference xmlns:wsa='http://www.w3.org/2005/08/addressing'><wsa:Address>http://localhost:1/service"
				+ "</wsa:Address></wsa:EndpointReference></wscf:participant></wscf:participants></wscf:addParticipant>");
		ServiceRefType participant = request.getAddParticipant().getParticipantsArray(0).getParticipantArray(0);
		assertEquals("http://localhost:1/service", AddressingUtils.serviceRefToEPR(participant).getAddress());
	}

	@Test
	public void eprsDifferByAddress() throws Exception {
		// Both EPRs carry the same reference parameter, so the only difference in the second pair
		// is the address.
		assertTrue(AddressingUtils.compareEPR(epr("http://localhost:1/a"), epr("http://localhost:1/a")));
		assertFalse(AddressingUtils.compareEPR(epr("http://localhost:1/a"), epr("http://localhost:1/b")));
	}

	@Test
	public void otherReferenceSchemesAreNotSupported() throws Exception {
		ServiceRefType reference = AddressingUtils.eprToServiceRef(epr("http://localhost:1/a"));
		// Overwrites the scheme set by eprToServiceRef with the 2004/08 addressing namespace,
		// which serviceRefToEPR must reject rather than read.
		reference.setReferenceScheme("http://schemas.xmlsoap.org/ws/2004/08/addressing");
		try {
			AddressingUtils.serviceRefToEPR(reference);
			fail("another scheme was accepted");
		} catch (AddressingNotSupported expected) {
		}
	}
}
