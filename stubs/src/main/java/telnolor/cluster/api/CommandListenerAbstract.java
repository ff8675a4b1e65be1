package telnolor.cluster.api;

import java.util.Map;
import java.util.Queue;
import java.util.Set;

import telnolor.server.Priority;
import telnolor.xml.Element;
import telnolor.xmpp.jid.JID;

/**
 * Stand-in for the cluster connection manager's command listener: runs the command of its name
 * when another node sends it. The priority is not used here.
 */
public abstract class CommandListenerAbstract {

	private final String name;

	public CommandListenerAbstract(String name, Priority priority) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public abstract void executeCommand(JID fromNode, Set<JID> visitedNodes, Map<String, String> data,
										Queue<Element> packets) throws ClusterCommandException;
}
