package telnolor.pubsub.cluster.commands;

import java.util.Map;
import java.util.Queue;
import java.util.Set;

import telnolor.cluster.api.ClusterCommandException;
import telnolor.cluster.api.CommandListenerAbstract;
import telnolor.component.exceptions.RepositoryException;
import telnolor.server.Priority;
import telnolor.xml.Element;
import telnolor.xmpp.jid.BareJID;
import telnolor.xmpp.jid.JID;

/**
 * Stand-in for the pubsub component's listener of changes sent by other nodes: each element is an
 * action on a pubsub node of a service.
 */
public class NodesChangedCommand extends CommandListenerAbstract {

	public static final String NODES_CHANGED_CMD = "pubsub-nodes-changed";

	public NodesChangedCommand() {
		super(NODES_CHANGED_CMD, Priority.HIGH);
	}

	@Override
	public void executeCommand(JID fromNode, Set<JID> visitedNodes, Map<String, String> data, Queue<Element> packets)
			throws ClusterCommandException {
		try {
			for (Element elem : packets) {
				executeAction(BareJID.bareJIDInstanceNS(elem.getAttributeStaticStr("service-jid")),
							  elem.getAttributeStaticStr("node"), elem.getName(), elem);
			}
		} catch (RepositoryException e) {
			throw new ClusterCommandException(e);
		}
	}

	/**
	 * Applies a plain pubsub node change; the stand-ins cache no pubsub nodes, so none applies.
	 */
	protected void executeAction(BareJID serviceJid, String nodeName, String action, Element elem)
			throws RepositoryException {
	}
}
