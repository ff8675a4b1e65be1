package telnolor;

import telnolor.cluster.ClusterController;
import telnolor.kernel.core.Kernel;
import telnolor.mix.cluster.ClusteredChannelsStrategy;
import telnolor.mix.cluster.MixComponentClustered;
import telnolor.mix.cluster.MixRepositoryClustered;
import telnolor.mix.cluster.RoomPresenceRepositoryClustered;
import telnolor.mix.cluster.commands.NodesChangedCommand;
import telnolor.mix.cluster.commands.RequestTempParticipantsSyncCommand;
import telnolor.mix.cluster.commands.ResponseTempParticipantsSyncCommand;
import telnolor.mix.model.Participant;
import telnolor.server.Packet;
import telnolor.xml.Element;
import telnolor.xmpp.jid.BareJID;
import telnolor.xmpp.jid.JID;

/**
 * The start, standing in for the server's part: builds cluster nodes of the clustered MIX
 * component in this JVM and makes one change of each kind.
 */
public class ClusterExample {

	/**
	 * Builds one cluster node, with local domain example.com, and joins it to the cluster.
	 */
	public static Kernel startNode(String nodeJid) {
		Kernel kernel = new Kernel(new MixComponentClustered(), new ClusteredChannelsStrategy(),
								   new MixRepositoryClustered<>(), new RoomPresenceRepositoryClustered(),
								   new NodesChangedCommand(), new RequestTempParticipantsSyncCommand(),
								   new ResponseTempParticipantsSyncCommand(),
								   new ClusterController(JID.jidInstanceNS(nodeJid)));
		kernel.getInstance(MixComponentClustered.class).addLocalDomain("example.com");
		kernel.getInstance(ClusterController.class).join();
		return kernel;
	}

	public static void main(String[] args) throws Exception {
		Kernel a = startNode("sess-man@node-a"), b = startNode("sess-man@node-b");
		MixRepositoryClustered<?> repositoryA = a.getInstance(MixRepositoryClustered.class);
		ClusteredChannelsStrategy strategyA = a.getInstance(ClusteredChannelsStrategy.class);
		BareJID channel = BareJID.bareJIDInstanceNS("coffee@mix.example.com");
		JID guest = JID.jidInstanceNS("guest@remote.org/phone");

		repositoryA.itemWritten(channel, "urn:xmpp:mix:nodes:config", "1", "owner@example.com", new Element("item").withAttribute("id", "1"), null);
		Participant alice = repositoryA.updateParticipant(channel, BareJID.bareJIDInstanceNS("alice@example.com"), "alice");
		a.getInstance(RoomPresenceRepositoryClustered.class).addTempParticipant(channel, guest, "guest");
		strategyA.packetProcessed();
		MixRepositoryClustered<?> repositoryB = b.getInstance(MixRepositoryClustered.class);
		System.out.println("node B configuration: " + repositoryB.getChannelConfiguration(channel));
		System.out.println("node B participant: " + repositoryB.getParticipant(channel, alice.id()));
		System.out.println("node B temporary participant: " + b.getInstance(RoomPresenceRepositoryClustered.class).getTempParticipant(channel, "guest"));

		Kernel c = startNode("sess-man@node-c");
		System.out.println("node C synced temporary participant: " + c.getInstance(RoomPresenceRepositoryClustered.class).getTempParticipant(channel, "guest"));

		Element ping = new Element("iq").withAttribute("type", "result").withAttribute("from", guest.toString()).withAttribute("to", channel.toString());
		ping.addChild(new Element("ping").withAttribute("xmlns", "urn:xmpp:ping"));
		System.out.println("ping result from " + guest + " routed to: " + strategyA.getNodesForPacket(new Packet(ping)));
		System.out.println("node A broadcasts MUC message to " + guest + ": " + strategyA.shouldBroadcastMucMessage(guest));
	}
}
