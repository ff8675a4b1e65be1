package telnolor.mix.model;

import telnolor.xmpp.jid.JID;

/**
 * Stand-in for the MIX component's ghostbuster, which pings channel occupants; only its filter is
 * used here.
 */
public class RoomGhostbuster {

	public interface GhostbusterFilter {

		boolean shouldSendPing(JID recipient);
	}
}
