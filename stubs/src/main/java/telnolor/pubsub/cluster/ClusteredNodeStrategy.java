package telnolor.pubsub.cluster;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.List;
import java.util.Queue;

import telnolor.cluster.ClusterController;
import telnolor.kernel.beans.Initializable;
import telnolor.kernel.beans.Inject;
import telnolor.pubsub.cluster.commands.NodesChangedCommand;
import telnolor.pubsub.exceptions.PubSubException;
import telnolor.server.Packet;
import telnolor.xml.Element;
import telnolor.xmpp.jid.BareJID;
import telnolor.xmpp.jid.JID;

/**
 * Stand-in for the pubsub component's clustered strategy: packets are handled on the node that
 * gets them, and changes queued while a packet is processed are sent to every other node.
 */
public class ClusteredNodeStrategy implements StrategyIfc, Initializable {

	@Inject
	protected PubSubComponentClustered pubSubComponent;

	@Inject
	protected ClusterController cl_controller;

	protected JID localNodeJid;

	protected final ThreadLocal<Queue<Element>> nodesModifications = ThreadLocal.withInitial(ArrayDeque::new);

	@Override
	public void initialize() {
		localNodeJid = cl_controller.getNodeJid();
	}

	public JID getLocalNodeJid() {
		return localNodeJid;
	}

	@Override
	public List<JID> getNodesForPacket(Packet packet) throws PubSubException {
		return List.of(localNodeJid);
	}

	/**
	 * Called by the component after each packet: sends the queued changes to the other nodes.
	 */
	public void packetProcessed() {
		Queue<Element> modifications = nodesModifications.get();
		if (!modifications.isEmpty()) {
			sendToNodes(NodesChangedCommand.NODES_CHANGED_CMD, modifications, cl_controller.getAllNodes()
					.stream()
					.filter(node -> !node.equals(localNodeJid))
					.toArray(JID[]::new));
			modifications.clear();
		}
	}

	public void nodeConnected(JID nodeJid) {
		requestSync(nodeJid);
	}

	/**
	 * Asks a node for its pubsub nodes; the stand-ins cache none, so nothing is asked.
	 */
	protected void requestSync(JID nodeJid) {
	}

	public void sendToNodes(String command, Collection<Element> packets, JID... toNodes) {
		cl_controller.sendToNodes(command, packets, localNodeJid, toNodes);
	}

	public boolean handleLocally(BareJID jid) {
		return localNodeJid.equals(getNodeForHashCode(jid.hashCode()));
	}

	public JID getNodeForHashCode(int hashCode) {
		return cl_controller.getNodeForHashCode(hashCode);
	}
}
