package telnolor.cluster;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import telnolor.cluster.api.ClusterCommandException;
import telnolor.cluster.api.CommandListenerAbstract;
import telnolor.kernel.beans.Inject;
import telnolor.kernel.core.Kernel;
import telnolor.pubsub.cluster.ClusteredNodeStrategy;
import telnolor.xml.Element;
import telnolor.xmpp.jid.JID;

/**
 * Stand-in for the cluster connection manager: the nodes joined in this JVM are the cluster, and
 * a command sent to a node runs at once in that node's listener of the command's name.
 */
public class ClusterController {

	private static final Logger logger = Logger.getLogger(ClusterController.class.getCanonicalName());

	/** Joined nodes by node JID, in the same order for every node. */
	private static final Map<String, ClusterController> nodes = new ConcurrentSkipListMap<>();

	private final JID nodeJid;

	@Inject
	private Kernel kernel;

	public ClusterController(JID nodeJid) {
		this.nodeJid = nodeJid;
	}

	public JID getNodeJid() {
		return nodeJid;
	}

	/**
	 * Joins this node to the cluster; then each side of each new pair of nodes learns that the
	 * other connected.
	 */
	public void join() {
		List<ClusterController> others = List.copyOf(nodes.values());
		nodes.put(nodeJid.toString(), this);
		for (ClusterController other : others) {
			kernel.getInstance(ClusteredNodeStrategy.class).nodeConnected(other.nodeJid);
			other.kernel.getInstance(ClusteredNodeStrategy.class).nodeConnected(nodeJid);
		}
	}

	public void leave() {
		nodes.remove(nodeJid.toString());
	}

	public List<JID> getAllNodes() {
		return nodes.values().stream().map(node -> node.nodeJid).toList();
	}

	/**
	 * Picks a joined node by hash, the same on every node.
	 */
	public JID getNodeForHashCode(int hashCode) {
		List<JID> allNodes = getAllNodes();
		return allNodes.get(Math.floorMod(hashCode, allNodes.size()));
	}

	public void sendToNodes(String command, JID fromNode, JID... toNodes) {
		sendToNodes(command, List.of(), fromNode, toNodes);
	}

	public void sendToNodes(String command, Collection<Element> packets, JID fromNode, JID... toNodes) {
		for (JID toNode : toNodes) {
			for (CommandListenerAbstract listener : nodes.get(toNode.toString()).kernel.getInstances(CommandListenerAbstract.class)) {
				if (listener.getName().equals(command)) {
					try {
						listener.executeCommand(fromNode, Set.of(fromNode), Map.of(), new ArrayDeque<>(packets));
					} catch (ClusterCommandException e) {
						logger.log(Level.WARNING, "command " + command + " failed on " + toNode, e);
					}
				}
			}
		}
	}
}
