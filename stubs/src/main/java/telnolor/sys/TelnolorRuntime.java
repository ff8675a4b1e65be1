package telnolor.sys;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import telnolor.xmpp.jid.JID;

/**
 * Stand-in for the server runtime: this node's view of the user sessions in the cluster.
 */
public class TelnolorRuntime {

	private static final TelnolorRuntime runtime = new TelnolorRuntime();

	/** Online JIDs, each with whether its session is on this node. */
	private final Map<JID, Boolean> sessions = new ConcurrentHashMap<>();

	public static TelnolorRuntime getTelnolorRuntime() {
		return runtime;
	}

	public void openSession(JID jid, boolean locally) {
		sessions.put(jid, locally);
	}

	public boolean isJidOnline(JID jid) {
		return sessions.containsKey(jid);
	}

	public boolean isJidOnlineLocally(JID jid) {
		return sessions.getOrDefault(jid, false);
	}
}
