/*
 * Channel repository that tells the injected strategy about local changes after the base
 * repository has applied them, so the strategy can queue them for other nodes.
 * updateChannelConfiguration and invalidateChannelParticipant only delegate. NodesChangedCommand
 * calls them when it applies remote events, so those remote events are not sent on again.
 */
package telnolor.mix.cluster;

import telnolor.component.exceptions.RepositoryException;
import telnolor.kernel.beans.Bean;
import telnolor.kernel.beans.Inject;
import telnolor.mix.model.MixRepository;
import telnolor.mix.model.Participant;
import telnolor.pubsub.exceptions.PubSubException;
import telnolor.xml.Element;
import telnolor.xmpp.jid.BareJID;

@Bean(name = "mixRepository", parent = MixComponentClustered.class, active = true)
public class MixRepositoryClustered<T> extends MixRepository<T> {

	@Inject
	private StrategyIfc strategy;

	@Override
	public void itemWritten(BareJID serviceJID, String node, String id, String publisher, Element item, String uuid)  {
		super.itemWritten(serviceJID, node, id, publisher, item, uuid);
		// Only writes to the MIX config node count as configuration changes; items on other nodes
		// are stored without a cluster event.
		if ("urn:xmpp:mix:nodes:config".equals(node)) {
			strategy.channelConfigurationChanged(serviceJID, item);
		}
	}

	@Override
	public void updateChannelConfiguration(BareJID serviceJID, Element item) {
		// No strategy call here, because this method applies configuration that arrived from
		// another node.
		super.updateChannelConfiguration(serviceJID, item);
	}
	
	@Override
	protected Participant updateParticipant(BareJID channelJID, String participantId, BareJID participantJID, String nick)
			throws PubSubException, RepositoryException {
		Participant participant = super.updateParticipant(channelJID, participantId, participantJID, nick);
		// Runs only after the base update returns; if it throws, no invalidation is queued.
		strategy.invalidateChannelParticipant(channelJID, participantId);
		return participant;
	}

	@Override
	public void removeParticipant(BareJID channelJID, String participantID) throws RepositoryException {
		super.removeParticipant(channelJID, participantID);
		strategy.invalidateChannelParticipant(channelJID, participantID);
	}
	
	@Override
	public void invalidateChannelParticipant(BareJID channelJID, String participantID) throws RepositoryException {
		// Applies invalidations received from other nodes; it does not notify the strategy.
		super.invalidateChannelParticipant(channelJID, participantID);
	}
}
