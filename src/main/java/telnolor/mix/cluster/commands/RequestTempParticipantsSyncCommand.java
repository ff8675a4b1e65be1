/*
 * Answers a node's request for temporary participants by listing every participant this node holds
 * and sending them back to the requester only. Entries are grouped into one "channel" element per
 * room, each with "item" children carrying nick and jid. Entries are flushed in batches, so no
 * single cluster packet grows without bound.
 */
package telnolor.mix.cluster.commands;

import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import telnolor.cluster.api.ClusterCommandException;
import telnolor.cluster.api.CommandListenerAbstract;
import telnolor.kernel.beans.Bean;
import telnolor.kernel.beans.Inject;
import telnolor.mix.cluster.MixComponentClustered;
import telnolor.mix.cluster.RoomPresenceRepositoryClustered;
import telnolor.pubsub.cluster.ClusteredNodeStrategy;
import telnolor.server.Priority;
import telnolor.xml.Element;
import telnolor.xmpp.jid.BareJID;
import telnolor.xmpp.jid.JID;

@Bean(name = RequestTempParticipantsSyncCommand.REQUEST_TEMP_PARTICIPANTS_SYNC_CMD, parent = MixComponentClustered.class, active = true)
public class RequestTempParticipantsSyncCommand extends CommandListenerAbstract {

	public static final String REQUEST_TEMP_PARTICIPANTS_SYNC_CMD = "request-temp-participants-sync";

	/**
	 * Counts participant items, not channel elements.
	 */
	private static final int BATCH_SIZE = 500;
	@Inject(nullAllowed = true)
	private RoomPresenceRepositoryClustered roomPresenceRepository;

	@Inject
	private ClusteredNodeStrategy strategy;

	public RequestTempParticipantsSyncCommand() {
		super(REQUEST_TEMP_PARTICIPANTS_SYNC_CMD, Priority.HIGH);
	}

	@Override
	public void executeCommand(JID fromNode, Set<JID> visitedNodes, Map<String, String> data, Queue<Element> packets)
			throws ClusterCommandException {
		// Without the presence repository, no reply is sent at all.
		if (roomPresenceRepository != null) {
			LinkedList<Element> channels = new LinkedList<>();
			Element last = null;
			int cnt = 0;
			for (Map.Entry<BareJID, Map<String, JID>> entry : roomPresenceRepository.getTempParticipantsPresence()) {
				BareJID roomJid = entry.getKey();
				for (Map.Entry<String, JID> participant : entry.getValue().entrySet()) {
					// A new channel element starts when the room changes or after a flush resets
					// last. Example: a room with 700 participants is sent as a first batch with
					// one channel of 500 items, then a second batch with the same room and 200
					// items.
					if (last == null || !last.getAttributeStaticStr("jid").equals(roomJid.toString())) {
						last = new Element("channel").withAttribute("jid", roomJid.toString());
						channels.add(last);
					}
					last.addChild(new Element("item").withAttribute("nick", participant.getKey())
							.withAttribute("jid", participant.getValue().toString()));
					cnt++;
					// send participants in batches to limit the size of a single cluster packet
					if (cnt >= BATCH_SIZE) {
						// Each batch goes only to the requesting node, then the counters and list
						// start fresh.
						strategy.sendToNodes(ResponseTempParticipantsSyncCommand.RESPONSE_TEMP_PARTICIPANTS_SYNC_CMD, channels, fromNode);
						channels = new LinkedList<>();
						last = null;
						cnt = 0;
					}
				}
			}
			// Sends the remainder; an empty repository sends nothing.
			if (!channels.isEmpty()) {
				strategy.sendToNodes(ResponseTempParticipantsSyncCommand.RESPONSE_TEMP_PARTICIPANTS_SYNC_CMD, channels, fromNode);
			}
		}
	}
}
