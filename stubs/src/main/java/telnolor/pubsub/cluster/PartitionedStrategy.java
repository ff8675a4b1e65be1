package telnolor.pubsub.cluster;

import java.util.List;
import java.util.Objects;

import telnolor.cluster.ClusterController;
import telnolor.kernel.beans.Inject;
import telnolor.server.Packet;
import telnolor.xml.Element;
import telnolor.xmpp.jid.JID;

/**
 * Stand-in for the pubsub component's partitioned strategy: each pubsub node of a service lives
 * on one cluster node, picked by hash.
 */
public class PartitionedStrategy implements StrategyIfc {

	@Inject
	protected ClusterController cl_controller;

	/**
	 * Routes the packet to the cluster node of the pubsub node that its pubsub child names.
	 */
	@Override
	public List<JID> getNodesForPacket(Packet packet) {
		Element pubsub = packet.getElemChild("pubsub", "http://jabber.org/protocol/pubsub");
		String node = pubsub == null || pubsub.getChildren().isEmpty()
					  ? null
					  : pubsub.getChildren().get(0).getAttributeStaticStr("node");
		return List.of(getNodeForServiceNode(packet.getStanzaTo(), node));
	}

	public JID getNodeForServiceNode(JID serviceJid, String node) {
		return cl_controller.getNodeForHashCode(Objects.hash(serviceJid.getBareJID(), node));
	}

	public JID getNodeForServiceJid(JID serviceJid) {
		return cl_controller.getNodeForHashCode(serviceJid.getBareJID().hashCode());
	}
}
