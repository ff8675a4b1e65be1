/*
 * Partitioned MIX strategy: channel nodes map to a cluster node by service JID alone. All change
 * hooks are empty, and both filters return false.
 */
package telnolor.mix.cluster;

import telnolor.pubsub.cluster.PartitionedStrategy;
import telnolor.xml.Element;
import telnolor.xmpp.jid.BareJID;
import telnolor.xmpp.jid.JID;

public class PartitionedChannelsStrategy extends PartitionedStrategy implements StrategyIfc {
	/**
	 * The node name is ignored, so every node of one channel maps to the same cluster node.
	 */
	public JID getNodeForServiceNode(JID serviceJid, String node) {
		return super.getNodeForServiceJid(serviceJid);
	}

	@Override
	public void channelConfigurationChanged(BareJID channelJID, Element item) {
	}

	@Override
	public void invalidateChannelParticipant(BareJID channelJID, String participantID) {
	}

	@Override
	public void tempParticipantAdded(final BareJID channelJID, final JID jid, final String nickname) {

	}

	@Override
	public void tempParticipantRemoved(final BareJID channelJID, final JID jid, final String nickname) {

	}

	public boolean shouldBroadcastMucMessage(final JID recipient) {
		// False for every recipient.
		return false;
	}

	public boolean shouldSendPing(final JID recipient) {
		// False for every recipient.
		return false;
	}
}
