package telnolor.mix.modules;

import telnolor.xmpp.jid.JID;

/**
 * Stand-in for the MIX component's MUC presence module; only its broadcast filter is used here.
 */
public class RoomPresenceModule {

	public interface MucMessageBroadcastFilter {

		boolean shouldBroadcastMucMessage(JID recipient);
	}
}
