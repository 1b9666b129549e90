package org.lannorio.wscaf.core.wscf.types;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.axis2.addressing.EndpointReference;
import org.apache.xmlbeans.XmlObject;
import org.lannorio.wscaf.core.wscf.exceptions.DuplicateParticipant;
import org.lannorio.wscaf.core.wscf.exceptions.ParticipantNotFound;
import org.lannorio.wscaf.core.wsctx.types.Context;

/**
 * A context that also holds what WS-CF registers on it: the registration service, the
 * sub-protocols, the participants of each protocol and an extension.
 */
public class RegistrationContext extends Context {

	private EndpointReference registrationService;
	private ArrayList subProtocols = new ArrayList();
	/** Participants (ArrayList) by protocol, protocols in the order they were first used */
	private Map participants = new LinkedHashMap();
	private XmlObject extension;

	/**
	 * Returns ctx itself when it already is a registration context; otherwise a new one that
	 * takes every field of ctx.
	 */
	public static RegistrationContext augmentToRegistrationContext(Context ctx) {
		if (ctx instanceof RegistrationContext)
			return (RegistrationContext) ctx;

		RegistrationContext registrationContext = new RegistrationContext();
		registrationContext.assign(ctx);
		return registrationContext;
	}

	/**
	 * Besides the base fields, takes the registration service and extension that ctx has, and
	 * adds the sub-protocols and participants that are not here yet.
	 */
	public void copy(Context ctx) {
		super.copy(ctx);
		if (!(ctx instanceof RegistrationContext))
			return;

		RegistrationContext other = (RegistrationContext) ctx;
		if (other.registrationService != null)
			registrationService = other.registrationService;
		for (int i = 0; i < other.subProtocols.size(); i++) {
			if (!subProtocols.contains(other.subProtocols.get(i)))
				subProtocols.add(other.subProtocols.get(i));
		}
		Iterator protocols = other.getParticipantsProtocols();
		while (protocols.hasNext()) {
			String[] protocol = {(String) protocols.next()};
			ArrayList list = (ArrayList) other.participants.get(protocol[0]);
			for (int i = 0; i < list.size(); i++) {
				try {
					addParticipant((Participant) list.get(i), protocol);
				} catch (DuplicateParticipant e) {
					// already registered here
				}
			}
		}
		if (other.extension != null)
			extension = other.extension;
	}

	public EndpointReference getRegistrationService() {
		return registrationService;
	}

	public void setRegistrationService(EndpointReference registrationService) {
		this.registrationService = registrationService;
	}

	public void addSubProtocol(String subProtocol) {
		subProtocols.add(subProtocol);
	}

	/**
	 * @return the sub-protocols, or null when there is none
	 */
	public String[] getSubProtocols() {
		if (subProtocols.isEmpty())
			return null;
		return (String[]) subProtocols.toArray(new String[0]);
	}

	/**
	 * @return an Iterator over the names of the protocols that participants registered under
	 */
	public Iterator getParticipantsProtocols() {
		return participants.keySet().iterator();
	}

	public XmlObject getExtension() {
		return extension;
	}

	public void setExtension(XmlObject extension) {
		this.extension = extension;
	}

	/**
	 * Registers the participant under each of the protocols. Nothing is registered when it
	 * already is under one of them.
	 * @throws DuplicateParticipant naming the participant's endpoint
	 */
	public void addParticipant(Participant participant, String[] protocols) throws DuplicateParticipant {
		for (int i = 0; i < protocols.length; i++) {
			ArrayList list = (ArrayList) participants.get(protocols[i]);
			if (list != null && list.contains(participant))
				throw new DuplicateParticipant(participant.getEndPoint());
		}
		for (int i = 0; i < protocols.length; i++) {
			ArrayList list = (ArrayList) participants.get(protocols[i]);
			if (list == null) {
				list = new ArrayList();
				participants.put(protocols[i], list);
			}
			list.add(participant);
		}
	}

	/**
	 * Removes the participant from every protocol it is registered under.
	 * @throws ParticipantNotFound when it is registered under none
	 */
	public void removeParticipant(Participant participant) throws ParticipantNotFound {
		boolean found = false;
		Iterator lists = participants.values().iterator();
		while (lists.hasNext()) {
			found = ((ArrayList) lists.next()).remove(participant) || found;
		}
		if (!found)
			throw new ParticipantNotFound(participant);
	}

	/**
	 * Puts the new participant in the old one's place under every protocol the old one is
	 * registered under.
	 */
	public void replaceParticipant(ParticipantPair pair) {
		Iterator lists = participants.values().iterator();
		while (lists.hasNext()) {
			ArrayList list = (ArrayList) lists.next();
			int index = list.indexOf(pair.getOldParticipant());
			if (index >= 0)
				list.set(index, pair.getNewParticipant());
		}
	}

	/**
	 * @return a group that carries the protocols asked for and the participants registered
	 * under them, each once, in the order they registered under each protocol
	 */
	public ParticipantGroup getParticipants(String[] protocols) {
		ParticipantGroup group = new ParticipantGroup();
		ArrayList added = new ArrayList();
		for (int i = 0; i < protocols.length; i++) {
			group.addProtocol(protocols[i]);
			ArrayList list = (ArrayList) participants.get(protocols[i]);
			for (int j = 0; list != null && j < list.size(); j++) {
				if (!added.contains(list.get(j))) {
					added.add(list.get(j));
					group.addParticipant((Participant) list.get(j));
				}
			}
		}
		return group;
	}
}
