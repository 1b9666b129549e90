/*
 * Checks ParticipantManager's counters, kept per activity id and protocol. Each test uses activity
 * ids of its own, so the two never see each other's counts.
 */
package org.lannorio.wscaf.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * ParticipantManager counts participants down and tells registered and failed protocols.
 */
public class ParticipantManagerTest {

	ParticipantManager manager = ParticipantManager.getParticipantManager();

	@Test
	public void participantsCountDownToCompletion() {
		// With a count of 2, the first completion answers false and the second true. A protocol
		// given no count answers false.
		manager.setParticipants("count/1", "LRA", 2);
		assertFalse(manager.participantCompleted("count/1", "LRA"));
		assertTrue(manager.participantCompleted("count/1", "LRA"));
		assertFalse(manager.participantCompleted("count/1", "ACID"));
	}

	@Test
	public void registeredAndFailedProtocols() {
		manager.setParticipants("failed/1", "LRA", 1);
		assertTrue(manager.protocolRegistered("failed/1", "LRA"));
		assertFalse(manager.protocolRegistered("failed/1", "BP"));
		assertFalse(manager.protocolRegistered("failed/2", "LRA"));

		// protocolFailed answers false for an unregistered protocol. For LRA with one participant
		// it answers false the first time and true the second.
		assertFalse(manager.protocolFailed("failed/1", "BP"));
		assertFalse(manager.protocolFailed("failed/1", "LRA"));
		assertTrue(manager.protocolFailed("failed/1", "LRA"));
	}
}
