package org.lannorio.wscaf.utils;

/**
 * What ParticipantManager keeps for one protocol of one activity: how many participants are
 * still to complete, and whether the protocol has failed.
 */
public class ProtocolInformation
{
	private int participants;
	private boolean failed = false;

	public ProtocolInformation(int participants)
	{
		this.participants = participants;
	}

	public int getParticipants()
	{
		return participants;
	}

	public void setParticipants(int participants)
	{
		this.participants = participants;
	}

	/**
	 * Marks the protocol as failed.
	 *
	 * @return whether it had already failed before this call
	 */
	public boolean setFailed()
	{
		boolean alreadyFailed = failed;
		failed = true;
		return alreadyFailed;
	}
}
