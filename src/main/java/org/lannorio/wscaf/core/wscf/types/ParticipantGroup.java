package org.lannorio.wscaf.core.wscf.types;

import java.util.ArrayList;

/**
 * Participants together with the protocols they take part in.
 */
public class ParticipantGroup {

	private ArrayList protocols = new ArrayList();
	private ArrayList participants = new ArrayList();

	public ParticipantGroup() {
	}

	public void addProtocol(String protocol) {
		protocols.add(protocol);
	}

	/**
	 * The protocols in the order they were added; empty when none was.
	 */
	public String[] getProtocols() {
		return (String[]) protocols.toArray(new String[0]);
	}

	public void addParticipant(Participant participant) {
		participants.add(participant);
	}

	public int getParticipantsSize() {
		return participants.size();
	}

	public Participant getParticipant(int i) {
		return (Participant) participants.get(i);
	}
}
