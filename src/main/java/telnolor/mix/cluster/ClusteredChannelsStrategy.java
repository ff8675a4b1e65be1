/*
 * Turns local MIX channel and temporary-participant changes into small XML events for other
 * cluster nodes, and decides which node handles ghostbuster pings and MUC broadcasts. Each change
 * hook builds an element named after one of the actions that NodesChangedCommand handles and puts
 * it on the queue returned by nodesModifications.get(). getClusterNodeForGhostbusterPing chooses
 * one node per sender. The routing of ping results and shouldSendPing both use it, so a ping
 * result reaches the node that sent the ping. requestSync adds a temporary-participant sync to the
 * pubsub sync.
 */
package telnolor.mix.cluster;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import telnolor.kernel.beans.Bean;
import telnolor.mix.cluster.commands.RequestTempParticipantsSyncCommand;
import telnolor.pubsub.cluster.ClusteredNodeStrategy;
import telnolor.pubsub.exceptions.PubSubException;
import telnolor.server.Packet;
import telnolor.sys.TelnolorRuntime;
import telnolor.xml.Element;
import telnolor.xmpp.StanzaType;
import telnolor.xmpp.jid.BareJID;
import telnolor.xmpp.jid.JID;

@Bean(name = "strategy", parent = MixComponentClustered.class, active = true)
public class ClusteredChannelsStrategy extends ClusteredNodeStrategy implements StrategyIfc {

	private static final Logger logger = Logger.getLogger(ClusteredChannelsStrategy.class.getCanonicalName());

	@Override
	public List<JID> getNodesForPacket(Packet packet) throws PubSubException {
		// route ghostbuster ping results to the cluster node responsible for pinging the sender
		if (packet.getElemName() == "iq" && packet.getType() == StanzaType.result && packet.getStanzaTo() != null && packet.getStanzaTo().getResource() == null) {
			Element ping = packet.getElemChild("ping", "urn:xmpp:ping");
			if (ping != null) {
				// The result goes to a single node, the one getClusterNodeForGhostbusterPing picks
				// for the original recipient, who is now the sender.
				return Collections.singletonList(getClusterNodeForGhostbusterPing(packet.getStanzaFrom()));
			}
		}

		// Anything that is not a ping result uses the pubsub clustered routing.
		return super.getNodesForPacket(packet);
	}

	@Override
	public void channelConfigurationChanged(BareJID channelJID, Element item) {
		// The receiving node reads the configuration back from the "item" child, so the item is
		// added as a child rather than flattened into attributes.
		Element el = new Element("channel-config-changed");
		el.setAttribute("service-jid", channelJID.toString());
		el.addChild(item);
		nodesModifications.get().offer(el);
	}

	@Override
	public void invalidateChannelParticipant(BareJID channelJID, String participantID) {
		// Only the channel and participant id are sent; the receiving node invalidates its copy
		// and does not get the new participant data.
		Element el = new Element("channel-participant-invalidated");
		el.setAttribute("service-jid", channelJID.toString());
		el.setAttribute("participant-id", participantID);
		nodesModifications.get().offer(el);
	}

	@Override
	public void tempParticipantAdded(BareJID channelJID, JID jid, String nickname) {
		// The jid and nick attributes are parsed back by NodesChangedCommand, which adds the
		// participant there without raising a new event.
		nodesModifications.get()
				.offer(new Element("channel-temp-participant-joined").withAttribute("service-jid", channelJID.toString())
						.withAttribute("jid", jid.toString())
						.withAttribute("nick", nickname));
	}

	@Override
	public void tempParticipantRemoved(BareJID channelJID, JID jid, String nickname) {
		nodesModifications.get()
				.offer(new Element("channel-temp-participant-left").withAttribute("service-jid", channelJID.toString())
						.withAttribute("jid", jid.toString())
						.withAttribute("nick", nickname));
	}

	/**
	 * For a local-domain recipient, the message is broadcast only if the recipient has a session
	 * on this node. For a remote recipient, handleLocally on the bare JID decides.
	 */
	public boolean shouldBroadcastMucMessage(JID recipient) {
		if (pubSubComponent.isLocalDomain(recipient.getDomain())) {
			boolean b = TelnolorRuntime.getTelnolorRuntime().isJidOnlineLocally(recipient);
			logger.log(Level.FINEST, () -> "should broadcast MUC message to local " + recipient + ": " + b);
			return b;
		} else {
			boolean b = handleLocally(recipient.getBareJID());
			logger.log(Level.FINEST, () -> "should broadcast MUC message to remote " + recipient + ": " + b);
			return b;
		}
	}

	public boolean shouldSendPing(JID recipient) {
		// True only on the node that getClusterNodeForGhostbusterPing selects, so the ping is sent
		// from the same node that later receives its result.
		return getLocalNodeJid().equals(getClusterNodeForGhostbusterPing(recipient));
	}

	@Override
	protected void requestSync(JID nodeJid) {
		// After the pubsub sync request, the target node is also asked for its temporary
		// participants. It answers with ResponseTempParticipantsSyncCommand batches.
		super.requestSync(nodeJid);
		cl_controller.sendToNodes(RequestTempParticipantsSyncCommand.REQUEST_TEMP_PARTICIPANTS_SYNC_CMD, localNodeJid,
								  nodeJid);
	}

	/**
	 * Order of choice: a local-domain sender connected to this node goes to this node. Otherwise,
	 * this node is chosen if handleLocally accepts the bare JID. Otherwise, the hash code of the
	 * full JID is mapped to a node by getNodeForHashCode.
	 */
	protected JID getClusterNodeForGhostbusterPing(JID sender) {
		TelnolorRuntime telnolorRuntime = TelnolorRuntime.getTelnolorRuntime();
		if (pubSubComponent.isLocalDomain(sender.getDomain()) && telnolorRuntime.isJidOnline(sender) &&
				telnolorRuntime.isJidOnlineLocally(sender)) {
			return getLocalNodeJid();
		} else {
			if (handleLocally(sender.getBareJID())) {
				return getLocalNodeJid();
			} else {
				return getNodeForHashCode(sender.hashCode());
			}
		}
	}
}
