/*
 * MIX cluster strategy contract: it combines the ghostbuster and MUC broadcast filters with the
 * pubsub cluster strategy. It adds the hooks that the clustered repositories call after each local
 * channel or temporary-participant change.
 */
package telnolor.mix.cluster;

import telnolor.mix.model.RoomGhostbuster;
import telnolor.mix.modules.RoomPresenceModule;
import telnolor.xml.Element;
import telnolor.xmpp.jid.BareJID;
import telnolor.xmpp.jid.JID;

public interface StrategyIfc
		extends RoomGhostbuster.GhostbusterFilter, RoomPresenceModule.MucMessageBroadcastFilter, telnolor.pubsub.cluster.StrategyIfc {

	void channelConfigurationChanged(BareJID channelJID, Element item);

	void invalidateChannelParticipant(BareJID channelJID, String participantID);

	/**
	 * Called by RoomPresenceRepositoryClustered after a local join; implementations decide whether
	 * to propagate it.
	 */
	void tempParticipantAdded(final BareJID channelJID, final JID jid, final String nickname);

	void tempParticipantRemoved(final BareJID channelJID, final JID jid, final String nickname);

}
