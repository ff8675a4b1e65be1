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

	public static final String LOCAL_DOMAIN = "example.com";

	/**
	 * Builds one cluster node from the clustered MIX beans and joins it to the cluster.
	 */
	public static Kernel startNode(String nodeJid) {
		Kernel kernel = new Kernel(new MixComponentClustered(), new ClusteredChannelsStrategy(),
								   new MixRepositoryClustered<>(), new RoomPresenceRepositoryClustered(),
								   new NodesChangedCommand(), new RequestTempParticipantsSyncCommand(),
								   new ResponseTempParticipantsSyncCommand(),
								   new ClusterController(JID.jidInstanceNS(nodeJid)));
		kernel.getInstance(MixComponentClustered.class).addLocalDomain(LOCAL_DOMAIN);
		kernel.getInstance(ClusterController.class).join();
		return kernel;
	}

	public static void main(String[] args) throws Exception {
		Kernel a = startNode("sess-man@node-a." + LOCAL_DOMAIN);
		Kernel b = startNode("sess-man@node-b." + LOCAL_DOMAIN);
		BareJID channel = BareJID.bareJIDInstanceNS("coffee@mix." + LOCAL_DOMAIN);
		JID guest = JID.jidInstanceNS("guest@remote.org/phone");

		Element config = new Element("item").withAttribute("id", "config");
		a.getInstance(MixRepositoryClustered.class)
				.itemWritten(channel, "urn:xmpp:mix:nodes:config", "config", "owner@" + LOCAL_DOMAIN, config, null);
		Participant participant = a.getInstance(MixRepositoryClustered.class)
				.updateParticipant(channel, BareJID.bareJIDInstanceNS("alice@" + LOCAL_DOMAIN), "alice");
		a.getInstance(RoomPresenceRepositoryClustered.class).addTempParticipant(channel, guest, "guest");
		a.getInstance(ClusteredChannelsStrategy.class).packetProcessed();

		System.out.println("node B configuration: " + b.getInstance(MixRepositoryClustered.class).getChannelConfiguration(channel));
		System.out.println("node B participant: " + b.getInstance(MixRepositoryClustered.class).getParticipant(channel, participant.id()));
		System.out.println("node B temporary participant: " + b.getInstance(RoomPresenceRepositoryClustered.class).getTempParticipant(channel, "guest"));

		Kernel c = startNode("sess-man@node-c." + LOCAL_DOMAIN);
		System.out.println("node C synced temporary participant: " + c.getInstance(RoomPresenceRepositoryClustered.class).getTempParticipant(channel, "guest"));

		Element ping = new Element("iq").withAttribute("type", "result")
				.withAttribute("from", guest.toString())
				.withAttribute("to", channel.toString());
		ping.addChild(new Element("ping").withAttribute("xmlns", "urn:xmpp:ping"));
		System.out.println("ping result from " + guest + " routed to: " + a.getInstance(ClusteredChannelsStrategy.class).getNodesForPacket(new Packet(ping)));
		System.out.println("node A broadcasts MUC message to " + guest + ": " + a.getInstance(ClusteredChannelsStrategy.class).shouldBroadcastMucMessage(guest));
	}
}
