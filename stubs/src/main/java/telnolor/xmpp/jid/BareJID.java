package telnolor.xmpp.jid;

/**
 * Stand-in for the server's bare JID, {@code local@domain}.
 */
public record BareJID(String localpart, String domain) {

	public static BareJID bareJIDInstanceNS(String jid) {
		int at = jid.indexOf('@');
		return new BareJID(at < 0 ? null : jid.substring(0, at), jid.substring(at + 1));
	}

	@Override
	public String toString() {
		return localpart == null ? domain : localpart + "@" + domain;
	}
}
