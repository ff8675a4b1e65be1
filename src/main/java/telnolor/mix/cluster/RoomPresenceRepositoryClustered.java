/*
 * Presence repository for temporary MIX participants that reports local joins and leaves to the
 * strategy. It also offers NoEvent variants that change the same state silently, for applying
 * changes that came from other nodes.
 */
package telnolor.mix.cluster;

import telnolor.kernel.beans.Bean;
import telnolor.kernel.beans.Inject;
import telnolor.kernel.beans.selector.ClusterModeRequired;
import telnolor.mix.model.RoomPresenceRepository;
import telnolor.mix.modules.RoomPresenceModule;
import telnolor.xmpp.jid.BareJID;
import telnolor.xmpp.jid.JID;

@ClusterModeRequired(active = true)
@Bean(name = "roomPresenceRepository", parent = RoomPresenceModule.class, active = true)
public class RoomPresenceRepositoryClustered extends RoomPresenceRepository {

	@Inject
	private StrategyIfc strategy;

	@Override
	public void addTempParticipant(BareJID channelJID, JID occupantJID, final String nickname) {
		super.addTempParticipant(channelJID, occupantJID, nickname);
		// The event is queued only after the base repository has added the participant.
		strategy.tempParticipantAdded(channelJID, occupantJID, nickname);
	}

	/**
	 * Used by NodesChangedCommand and ResponseTempParticipantsSyncCommand. Skipping the strategy
	 * call keeps remote changes from being broadcast back.
	 */
	public void addTempParticipantNoEvent(BareJID channelJID, JID occupantJID, final String nickname) {
		super.addTempParticipant(channelJID, occupantJID, nickname);
	}

	@Override
	public void removeTempParticipant(BareJID channelJID, JID occupantJID, final String nickname) {
		super.removeTempParticipant(channelJID, occupantJID, nickname);
		strategy.tempParticipantRemoved(channelJID, occupantJID, nickname);
	}

	public void removeTempParticipantNoEvent(BareJID channelJID, JID occupantJID, final String nickname) {
		// Silent removal, used when another node reports that a participant left.
		super.removeTempParticipant(channelJID, occupantJID, nickname);
	}

}
