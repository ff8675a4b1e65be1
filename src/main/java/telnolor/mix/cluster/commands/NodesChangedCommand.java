/*
 * Applies MIX events received from other nodes by extending the pubsub nodes-changed command. Each
 * action name selects a repository call. Temporary participants are changed with the NoEvent
 * methods, so nothing is re-queued. Unknown actions go to the pubsub handler.
 */
package telnolor.mix.cluster.commands;

import telnolor.component.exceptions.RepositoryException;
import telnolor.kernel.beans.Bean;
import telnolor.kernel.beans.Inject;
import telnolor.mix.cluster.MixRepositoryClustered;
import telnolor.mix.cluster.RoomPresenceRepositoryClustered;
import telnolor.mix.cluster.StrategyIfc;
import telnolor.xml.Element;
import telnolor.xmpp.jid.BareJID;
import telnolor.xmpp.jid.JID;

@Bean(name = "nodesChangedCmd", parent = StrategyIfc.class, active = true)
public class NodesChangedCommand extends telnolor.pubsub.cluster.commands.NodesChangedCommand {

	/**
	 * These values must match the element names that ClusteredChannelsStrategy builds, or the
	 * events fall through to the pubsub handler.
	 */
	public static final String CHANNEL_CONFIG_CHANGED = "channel-config-changed";
	public static final String CHANNEL_PARTICIPANT_INVALIDATED = "channel-participant-invalidated";
	public static final String TEMP_PARTICIPANT_JOINED = "channel-temp-participant-joined";
	public static final String TEMP_PARTICIPANT_LEFT = "channel-temp-participant-left";

	@Inject
	private MixRepositoryClustered mixRepository;

	/**
	 * May be null; join and leave events are then ignored on this node.
	 */
	@Inject(nullAllowed = true)
	private RoomPresenceRepositoryClustered roomPresenceRepository;

	@Override
	protected void executeAction(BareJID serviceJid, String nodeName, String action, Element elem)
			throws RepositoryException {
		switch (action) {
			// The configuration is the "item" child that ClusteredChannelsStrategy added to the
			// event.
			case CHANNEL_CONFIG_CHANGED -> mixRepository.updateChannelConfiguration(serviceJid, elem.getChild("item"));
			case CHANNEL_PARTICIPANT_INVALIDATED -> mixRepository.invalidateChannelParticipant(serviceJid,
																							   elem.getAttributeStaticStr(
																									   "participant-id"));
			case TEMP_PARTICIPANT_JOINED -> {
				if (roomPresenceRepository != null) {
					// The jid and nick attributes mirror those written in tempParticipantAdded.
					final JID participant = JID.jidInstanceNS(elem.getAttributeStaticStr("jid"));
					String nickname = elem.getAttributeStaticStr("nick");
					roomPresenceRepository.addTempParticipantNoEvent(serviceJid, participant, nickname);
				}
			}
			case TEMP_PARTICIPANT_LEFT -> {
				if (roomPresenceRepository != null) {
					final JID participant = JID.jidInstanceNS(elem.getAttributeStaticStr("jid"));
					String nickname = elem.getAttributeStaticStr("nick");
					roomPresenceRepository.removeTempParticipantNoEvent(serviceJid, participant, nickname);
				}
			}
			// Any other action is a plain pubsub node change.
			default -> super.executeAction(serviceJid, nodeName, action, elem);
		}
	}
}
