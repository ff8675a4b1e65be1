package telnolor.server;

import telnolor.xml.Element;
import telnolor.xmpp.StanzaType;
import telnolor.xmpp.jid.JID;

/**
 * Stand-in for the server's packet: a stanza element read through its attributes.
 */
public record Packet(Element element) {

	public String getElemName() {
		return element.getName();
	}

	public StanzaType getType() {
		String type = element.getAttributeStaticStr("type");
		return type == null ? null : StanzaType.valueOf(type);
	}

	public JID getStanzaTo() {
		return jid("to");
	}

	public JID getStanzaFrom() {
		return jid("from");
	}

	public Element getElemChild(String name, String xmlns) {
		return element.getChild(name, xmlns);
	}

	private JID jid(String attribute) {
		String jid = element.getAttributeStaticStr(attribute);
		return jid == null ? null : JID.jidInstanceNS(jid);
	}
}
