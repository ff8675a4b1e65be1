package telnolor.mix.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import telnolor.component.exceptions.RepositoryException;
import telnolor.pubsub.exceptions.PubSubException;
import telnolor.xml.Element;
import telnolor.xmpp.jid.BareJID;

/**
 * Stand-in for the MIX component's repository: one node's channel configurations and cache of
 * participants, over a participant database that all nodes share.
 */
public class MixRepository<T> {

	/** The database, shared by every node, of participants by channel and participant id. */
	private static final Map<String, Participant> database = new ConcurrentHashMap<>();

	private final Map<String, Participant> participants = new ConcurrentHashMap<>();
	private final Map<BareJID, Element> configurations = new ConcurrentHashMap<>();

	public void itemWritten(BareJID serviceJID, String node, String id, String publisher, Element item, String uuid) {
		if ("urn:xmpp:mix:nodes:config".equals(node)) {
			updateChannelConfiguration(serviceJID, item);
		}
	}

	public void updateChannelConfiguration(BareJID serviceJID, Element item) {
		configurations.put(serviceJID, item);
	}

	public Element getChannelConfiguration(BareJID channelJID) {
		return configurations.get(channelJID);
	}

	public Participant updateParticipant(BareJID channelJID, BareJID participantJID, String nick)
			throws PubSubException, RepositoryException {
		return updateParticipant(channelJID, Integer.toHexString(participantJID.hashCode()), participantJID, nick);
	}

	protected Participant updateParticipant(BareJID channelJID, String participantId, BareJID participantJID, String nick)
			throws PubSubException, RepositoryException {
		Participant participant = new Participant(participantId, participantJID, nick);
		database.put(key(channelJID, participantId), participant);
		participants.put(key(channelJID, participantId), participant);
		return participant;
	}

	public Participant getParticipant(BareJID channelJID, String participantId) throws RepositoryException {
		return participants.computeIfAbsent(key(channelJID, participantId), database::get);
	}

	public void removeParticipant(BareJID channelJID, String participantID) throws RepositoryException {
		database.remove(key(channelJID, participantID));
		participants.remove(key(channelJID, participantID));
	}

	public void invalidateChannelParticipant(BareJID channelJID, String participantID) throws RepositoryException {
		participants.remove(key(channelJID, participantID));
	}

	private static String key(BareJID channelJID, String participantId) {
		return channelJID + "/" + participantId;
	}
}
