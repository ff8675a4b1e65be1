/*
 * Receives batches of temporary participants from another node and adds each one to the local
 * presence repository without raising events. Each packet is a "channel" element whose "item"
 * children carry nick and jid.
 */
package telnolor.mix.cluster.commands;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import telnolor.cluster.api.ClusterCommandException;
import telnolor.cluster.api.CommandListenerAbstract;
import telnolor.kernel.beans.Bean;
import telnolor.kernel.beans.Inject;
import telnolor.mix.cluster.MixComponentClustered;
import telnolor.mix.cluster.RoomPresenceRepositoryClustered;
import telnolor.server.Priority;
import telnolor.xml.Element;
import telnolor.xmpp.jid.BareJID;
import telnolor.xmpp.jid.JID;

@Bean(name = ResponseTempParticipantsSyncCommand.RESPONSE_TEMP_PARTICIPANTS_SYNC_CMD, parent = MixComponentClustered.class, active = true)
public class ResponseTempParticipantsSyncCommand extends CommandListenerAbstract {

	public static final String RESPONSE_TEMP_PARTICIPANTS_SYNC_CMD = "response-temp-participants-sync";

	@Inject(nullAllowed = true)
	private RoomPresenceRepositoryClustered roomPresenceRepository;

	public ResponseTempParticipantsSyncCommand() {
		super(RESPONSE_TEMP_PARTICIPANTS_SYNC_CMD, Priority.HIGH);
	}

	@Override
	public void executeCommand(JID fromNode, Set<JID> visitedNodes, Map<String, String> data, Queue<Element> packets)
			throws ClusterCommandException {
		// Nothing happens for an empty batch or when the presence repository is absent.
		if (packets != null && !packets.isEmpty() && roomPresenceRepository != null) {
			for (Element packet : packets) {
				// The room comes from the channel element's jid attribute, and each child item is
				// one participant.
				final BareJID roomJid = BareJID.bareJIDInstanceNS(packet.getAttributeStaticStr("jid"));
				final List<Element> children = packet.getChildren();
				if (children != null) {
					for (Element child : children) {
						String nick = child.getAttributeStaticStr("nick");
						JID participant = JID.jidInstanceNS(child.getAttributeStaticStr("jid"));
						// The NoEvent variant keeps this sync from queueing join events back to
						// the cluster.
						roomPresenceRepository.addTempParticipantNoEvent(roomJid, participant, nick);
					}
				}
			}
		}
	}
}
