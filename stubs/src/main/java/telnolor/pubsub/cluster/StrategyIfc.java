package telnolor.pubsub.cluster;

import java.util.List;

import telnolor.pubsub.exceptions.PubSubException;
import telnolor.server.Packet;
import telnolor.xmpp.jid.JID;

/**
 * Stand-in for the pubsub component's cluster strategy: picks the cluster nodes for a packet.
 */
public interface StrategyIfc {

	List<JID> getNodesForPacket(Packet packet) throws PubSubException;
}
