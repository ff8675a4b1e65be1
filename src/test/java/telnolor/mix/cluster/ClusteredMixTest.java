/*
 * Runs two or three cluster nodes of the clustered MIX component inside one JVM and checks how a
 * change made on one node reaches the others. Each node is a Kernel built and joined by
 * ClusterExample.startNode. Changes made through node A's repository or presence store are only
 * sent once packetProcessed is called on A's strategy, so most tests call it before reading node
 * B. Other tests check which node a ping result is routed to, which node broadcasts a MUC message,
 * and how the partitioned strategy routes packets. Cluster membership is shared by every test in
 * the JVM, so each started node leaves the cluster after its test.
 */
package telnolor.mix.cluster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import telnolor.ClusterExample;
import telnolor.cluster.ClusterController;
import telnolor.kernel.core.Kernel;
import telnolor.mix.cluster.commands.NodesChangedCommand;
import telnolor.mix.model.Participant;
import telnolor.server.Packet;
import telnolor.sys.TelnolorRuntime;
import telnolor.xml.Element;
import telnolor.xmpp.jid.BareJID;
import telnolor.xmpp.jid.JID;

/**
 * What the clustered MIX component does, on cluster nodes joined in this JVM.
 */
class ClusteredMixTest {

	/**
	 * Items written to this pubsub node are expected to become the channel configuration on other
	 * nodes; items on other MIX nodes are not.
	 */
	private static final String CONFIG_NODE = "urn:xmpp:mix:nodes:config";

	/**
	 * Every node this test joined to the cluster, so leaveCluster can remove them all; a kernel
	 * built directly has to be added here by hand.
	 */
	private final List<Kernel> nodes = new ArrayList<>();

	@AfterEach
	void leaveCluster() {
		// Without leaving, nodes from earlier tests would stay in the shared membership, and later
		// tests would hash channels and users over stale nodes.
		nodes.forEach(node -> node.getInstance(ClusterController.class).leave());
	}

	/**
	 * Node JIDs differ between tests, so two tests never register the same node.
	 */
	private Kernel start(String nodeJid) {
		Kernel node = ClusterExample.startNode(nodeJid);
		nodes.add(node);
		return node;
	}

	private static ClusteredChannelsStrategy strategy(Kernel node) {
		return node.getInstance(ClusteredChannelsStrategy.class);
	}

	private static MixRepositoryClustered<?> repository(Kernel node) {
		return node.getInstance(MixRepositoryClustered.class);
	}

	private static RoomPresenceRepositoryClustered presence(Kernel node) {
		return node.getInstance(RoomPresenceRepositoryClustered.class);
	}

	/**
	 * Builds an iq result from the given JID to the given address, with a urn:xmpp:ping child only
	 * when withPing is set; this lets the ping test vary one property at a time.
	 */
	private static Packet pingResult(JID from, String to, boolean withPing) {
		Element iq = new Element("iq").withAttribute("type", "result").withAttribute("from", from.toString()).withAttribute("to", to);
		if (withPing) {
			iq.addChild(new Element("ping").withAttribute("xmlns", "urn:xmpp:ping"));
		}
		return new Packet(iq);
	}

	@Test
	void identity() {
		MixComponentClustered mix = start("sess-man@id-a").getInstance(MixComponentClustered.class);
		assertEquals("<identity category=\"conference\" type=\"mix\" name=\"Mediated Information eXchange\"></identity>",
					 mix.getDiscoIdentity().toString());
		assertEquals(Map.of("MixClusteringStrategy", ClusteredChannelsStrategy.class.getName()), mix.getComponentInfo());
	}

	@Test
	void channelConfigurationIsSentOnlyFromConfigNode() {
		Kernel a = start("sess-man@cfg-a"), b = start("sess-man@cfg-b");
		BareJID channel = BareJID.bareJIDInstanceNS("cfg@mix.example.com");
		// An item on the info node, once flushed, must leave node B with no configuration.
		repository(a).itemWritten(channel, "urn:xmpp:mix:nodes:info", "1", null, new Element("item"), null);
		strategy(a).packetProcessed();
		assertNull(repository(b).getChannelConfiguration(channel));
		Element config = new Element("item").withAttribute("id", "2");
		repository(a).itemWritten(channel, CONFIG_NODE, "2", null, config, null);
		strategy(a).packetProcessed();
		// The same Element instance reaches B, because the command runs in-process and passes the
		// object itself.
		assertSame(config, repository(b).getChannelConfiguration(channel));
	}

	@Test
	void participantChangesInvalidateOtherNodes() throws Exception {
		Kernel a = start("sess-man@part-a"), b = start("sess-man@part-b");
		BareJID channel = BareJID.bareJIDInstanceNS("part@mix.example.com");
		BareJID alice = BareJID.bareJIDInstanceNS("alice@example.com");
		Participant participant = repository(a).updateParticipant(channel, alice, "alice");
		// B already sees the participant before any flush, so this read comes from storage the
		// nodes share rather than from a sent change, and B now holds its own cached copy.
		assertEquals("alice", repository(b).getParticipant(channel, participant.id()).nick());
		repository(a).updateParticipant(channel, alice, "alicia");
		strategy(a).packetProcessed();
		// The new nick only shows on B after A flushes, which shows that the flush drops B's
		// cached copy.
		assertEquals("alicia", repository(b).getParticipant(channel, participant.id()).nick());
		repository(a).removeParticipant(channel, participant.id());
		strategy(a).packetProcessed();
		// The removal is only visible on B after the flush, for the same reason.
		assertNull(repository(b).getParticipant(channel, participant.id()));
	}

	@Test
	void tempParticipantJoinAndLeaveReachOtherNodesOnce() {
		Kernel a = start("sess-man@temp-a"), b = start("sess-man@temp-b");
		BareJID channel = BareJID.bareJIDInstanceNS("temp@mix.example.com");
		JID guest = JID.jidInstanceNS("guest@remote.org/phone");
		presence(a).addTempParticipant(channel, guest, "guest");
		strategy(a).packetProcessed();
		// Adding a temporary participant on A reaches B only through A's flush.
		assertEquals(guest, presence(b).getTempParticipant(channel, "guest"));
		presence(a).removeTempParticipant(channel, guest, "guest");
		strategy(a).packetProcessed();
		// applied without events, so node B sends nothing back
		strategy(b).packetProcessed();
		assertNull(presence(b).getTempParticipant(channel, "guest"));
		// A removed the guest itself, so both nodes end without it.
		assertNull(presence(a).getTempParticipant(channel, "guest"));
	}

	@Test
	void connectingNodeSyncsTempParticipantsInBatches() {
		Kernel a = start("sess-man@sync-a");
		start("sess-man@sync-b");
		// There are 1200 guests, split by i % 2 over two channels with 600 each; they are added
		// without events, so node B receives nothing at this point.
		for (int i = 0; i < 1200; i++) {
			BareJID channel = BareJID.bareJIDInstanceNS("sync" + i % 2 + "@mix.example.com");
			presence(a).addTempParticipantNoEvent(channel, JID.jidInstanceNS("user" + i + "@remote.org/r"), "nick" + i);
		}
		// Joining C tells C and each earlier node about one another, and C then pulls the
		// temporary participants; the loop below checks that each one of the 1200 arrives and none
		// is lost between batches.
		Kernel c = start("sess-man@sync-c");
		for (int i = 0; i < 1200; i++) {
			BareJID channel = BareJID.bareJIDInstanceNS("sync" + i % 2 + "@mix.example.com");
			assertEquals(JID.jidInstanceNS("user" + i + "@remote.org/r"), presence(c).getTempParticipant(channel, "nick" + i));
		}
	}

	@Test
	void pingResultGoesToTheNodeThatPings() throws Exception {
		Kernel a = start("sess-man@ping-a"), b = start("sess-man@ping-b");
		JID local = JID.jidInstanceNS("local@example.com/pc"), remote = JID.jidInstanceNS("ron@remote.org/phone");
		// The session is marked as held on this node, so A counts the user as local.
		TelnolorRuntime.getTelnolorRuntime().openSession(local, true);
		List<JID> nodeA = List.of(strategy(a).getLocalNodeJid());
		// A ping result from a locally connected user stays on A.
		assertEquals(nodeA, strategy(a).getNodesForPacket(pingResult(local, "ping@mix.example.com", true)));
		assertTrue(strategy(a).shouldSendPing(local));
		// node B handles this remote user, so node A routes its ping result there
		assertEquals(List.of(strategy(b).getLocalNodeJid()), strategy(a).getNodesForPacket(pingResult(remote, "ping@mix.example.com", true)));
		// Exactly one node pings the remote user: the node that the hash assigns it to, which here
		// is B.
		assertTrue(strategy(b).shouldSendPing(remote));
		assertFalse(strategy(a).shouldSendPing(remote));
		// A result sent to a full channel JID with a resource is not rerouted.
		assertEquals(nodeA, strategy(a).getNodesForPacket(pingResult(remote, "ping@mix.example.com/x", true)));
		// A result without a ping child is not rerouted either.
		assertEquals(nodeA, strategy(a).getNodesForPacket(pingResult(remote, "ping@mix.example.com", false)));
	}

	@Test
	void mucMessageIsBroadcastByOneNode() {
		Kernel a = start("sess-man@muc-a"), b = start("sess-man@muc-b");
		JID here = JID.jidInstanceNS("here@example.com/pc"), elsewhere = JID.jidInstanceNS("elsewhere@example.com/pc");
		TelnolorRuntime.getTelnolorRuntime().openSession(here, true);
		// The user is online but connected to another node, so A must not broadcast to it.
		TelnolorRuntime.getTelnolorRuntime().openSession(elsewhere, false);
		assertTrue(strategy(a).shouldBroadcastMucMessage(here));
		assertFalse(strategy(a).shouldBroadcastMucMessage(elsewhere));
		JID remote = JID.jidInstanceNS("remote@remote.org/pc");
		// For a user with no session, the XOR requires that exactly one of the two nodes
		// broadcasts, so the message is sent once.
		assertTrue(strategy(a).shouldBroadcastMucMessage(remote) ^ strategy(b).shouldBroadcastMucMessage(remote));
	}

	@Test
	void partitionedModeKeepsChannelOnOneNodeAndNeverPingsOrBroadcasts() {
		start("sess-man@partitioned-a");
		start("sess-man@partitioned-b");
		PartitionedChannelsStrategy strategy = new PartitionedChannelsStrategy();
		// Its controller never joins, so it picks only among the nodes partitioned-a and
		// partitioned-b.
		new Kernel(strategy, new ClusterController(JID.jidInstanceNS("sess-man@partitioned-c")));
		JID service = JID.jidInstanceNS("partitioned@mix.example.com");
		// Both the messages node and the presence node must route to the node chosen from the
		// channel's bare JID alone, which keeps one channel's traffic on one node.
		for (String node : List.of("urn:xmpp:mix:nodes:messages", "urn:xmpp:mix:nodes:presence")) {
			Element pubsub = new Element("pubsub").withAttribute("xmlns", "http://jabber.org/protocol/pubsub");
			pubsub.addChild(new Element("items").withAttribute("node", node));
			Element iq = new Element("iq").withAttribute("type", "get").withAttribute("to", service.toString());
			iq.addChild(pubsub);
			assertEquals(List.of(strategy.getNodeForServiceJid(service)), strategy.getNodesForPacket(new Packet(iq)));
		}
		// In partitioned mode, neither call returns true.
		assertFalse(strategy.shouldSendPing(service));
		assertFalse(strategy.shouldBroadcastMucMessage(service));
	}

	@Test
	void nodeWithoutPresenceRepositoryDropsTempParticipantEvents() {
		Kernel a = start("sess-man@lean-a");
		// This node has no RoomPresenceRepositoryClustered and neither temporary-participant sync
		// command.
		Kernel lean = new Kernel(new MixComponentClustered(), new ClusteredChannelsStrategy(), new MixRepositoryClustered<>(),
								 new NodesChangedCommand(), new ClusterController(JID.jidInstanceNS("sess-man@lean-b")));
		nodes.add(lean);
		// It joins the same way startNode does, but gets no local domain.
		lean.getInstance(ClusterController.class).join();
		BareJID channel = BareJID.bareJIDInstanceNS("lean@mix.example.com");
		presence(a).addTempParticipant(channel, JID.jidInstanceNS("guest@remote.org/phone"), "guest");
		Element config = new Element("item");
		repository(a).itemWritten(channel, CONFIG_NODE, "1", null, config, null);
		strategy(a).packetProcessed();
		// The configuration still arrives in the same flush as the temporary-participant event, so
		// the node drops that event without losing the rest of the batch.
		assertSame(config, repository(lean).getChannelConfiguration(channel));
	}
}
