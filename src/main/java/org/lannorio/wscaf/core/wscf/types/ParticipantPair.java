/*
 * Holds two participants as given, with no check; RegistrationContext.replaceParticipant puts the
 * new one wherever the old one equals a registered participant.
 */
package org.lannorio.wscaf.core.wscf.types;

/**
 * A registered participant and the one that replaces it.
 */
public class ParticipantPair {

	private Participant oldParticipant;
	private Participant newParticipant;

	public ParticipantPair(Participant oldParticipant, Participant newParticipant) {
		this.oldParticipant = oldParticipant;
		this.newParticipant = newParticipant;
	}

	public Participant getOldParticipant() {
		return oldParticipant;
	}

	public Participant getNewParticipant() {
		return newParticipant;
	}
}
