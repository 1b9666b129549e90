/*
 * Keeps sub-protocol names and participant pairs in two lists, in the order added and with
 * duplicates kept; pairs are read back by index.
 */
package org.lannorio.wscaf.core.wscf.types;

import java.util.ArrayList;

/**
 * Participant pairs to replace, with the sub-protocols they were asked for.
 */
public class ParticipantPairGroup {

	private ArrayList subProtocols = new ArrayList();
	private ArrayList participantPairs = new ArrayList();

	public ParticipantPairGroup() {
	}

	public void addSubProtocol(String subProtocol) {
		subProtocols.add(subProtocol);
	}

	public void addParticipantPair(ParticipantPair participantPair) {
		participantPairs.add(participantPair);
	}

	public int getParticipantPairsSize() {
		return participantPairs.size();
	}

	/**
	 * An index outside 0 to getParticipantPairsSize() minus one makes ArrayList throw
	 * IndexOutOfBoundsException.
	 */
	public ParticipantPair getParticipantPair(int i) {
		return (ParticipantPair) participantPairs.get(i);
	}
}
