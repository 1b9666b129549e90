/*
 * Counts down, for each pair of activity context and protocol, the participants still expected,
 * using one shared instance. A count is registered first; later calls look it up by context and
 * then by protocol, and one without a registration finds nothing.
 */
package org.lannorio.wscaf.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * This class will store information regarding the number of ParticipantSets
 * registered
 */
public class ParticipantManager
{
	public static ParticipantManager manager = null;
	private Map contexts = new HashMap(); //Map of Maps of ProtocolInformation indexed by Activity Context and Protocol

	/**
	 * Builds the shared instance on the first call; every later call returns that same object.
	 */
	public static ParticipantManager getParticipantManager()
	{
		if (manager == null)
			manager = new ParticipantManager();
		
		return manager;
	}
	
	public void setParticipants (String context, String protocol, int participants)
	{
		// A new context gets its own protocol map; registering a protocol again replaces its
		// entry, restarting the count.
		Map protocols = (Map) contexts.get(context);
		if (protocols == null) {
			HashMap newProtocol = new HashMap();
			newProtocol.put(protocol,new ProtocolInformation(participants));
			contexts.put(context, newProtocol);
		}
		else		
			protocols.put(protocol, new ProtocolInformation(participants));
	}
	
	public boolean participantCompleted(String context, String protocol)
	{
		Map protocols = (Map) contexts.get(context);
		if (protocols != null){
			ProtocolInformation participants = (ProtocolInformation) protocols.get(protocol);
			if (participants != null){
				int intParticipants = participants.getParticipants();
				// With 2 registered, the first call leaves 1 and returns false, the second leaves
				// 0 and returns true.
				intParticipants--;
				participants.setParticipants(intParticipants);
				// true once every registered participant has completed
				if (intParticipants <= 0) 
					return true;
				else
					return false;
			}			
		}
		// An unregistered context or protocol changes nothing.
		return false;
	}
	
	public boolean protocolRegistered(String context, String protocol)
	{
		Map protocols = (Map) contexts.get(context);
		if (protocols == null){
			return false;
		}else {
			ProtocolInformation value = (ProtocolInformation) protocols.get(protocol);
			if (value == null)
				return false;
			else
				return true;
		}
	}
	
	public boolean protocolFailed(String context, String protocol)
	{
		Map protocols = (Map) contexts.get(context);
		if (protocols != null){
			ProtocolInformation info = (ProtocolInformation) protocols.get(protocol);
			if (info != null)
				return info.setFailed();
		}
		
		return false;
	}
}
