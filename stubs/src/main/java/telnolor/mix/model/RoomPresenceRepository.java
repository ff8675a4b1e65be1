package telnolor.mix.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import telnolor.xmpp.jid.BareJID;
import telnolor.xmpp.jid.JID;

/**
 * Stand-in for the MIX component's store of temporary (MUC) participants, by channel and nick.
 */
public class RoomPresenceRepository {

	private final Map<BareJID, Map<String, JID>> tempParticipants = new ConcurrentHashMap<>();

	public void addTempParticipant(BareJID channelJID, JID occupantJID, final String nickname) {
		tempParticipants.computeIfAbsent(channelJID, jid -> new ConcurrentHashMap<>()).put(nickname, occupantJID);
	}

	public void removeTempParticipant(BareJID channelJID, JID occupantJID, final String nickname) {
		Map<String, JID> occupants = tempParticipants.get(channelJID);
		if (occupants != null) {
			occupants.remove(nickname, occupantJID);
		}
	}

	public JID getTempParticipant(BareJID channelJID, String nickname) {
		return tempParticipants.getOrDefault(channelJID, Map.of()).get(nickname);
	}

	public Iterable<Map.Entry<BareJID, Map<String, JID>>> getTempParticipantsPresence() {
		return tempParticipants.entrySet();
	}
}
