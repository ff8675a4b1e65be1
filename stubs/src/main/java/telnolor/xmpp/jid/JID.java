/*
 * Parses at the first slash: the part before it goes to BareJID, the part after it is the
 * resource, and with no slash the resource is null.
 */
package telnolor.xmpp.jid;

/**
 * Stand-in for the server's JID, {@code local@domain/resource}.
 */
public record JID(BareJID bareJID, String resource) {

	public static JID jidInstanceNS(String jid) {
		int slash = jid.indexOf('/');
		return slash < 0
			   ? new JID(BareJID.bareJIDInstanceNS(jid), null)
			   : new JID(BareJID.bareJIDInstanceNS(jid.substring(0, slash)), jid.substring(slash + 1));
	}

	public BareJID getBareJID() {
		return bareJID;
	}

	public String getDomain() {
		return bareJID.domain();
	}

	public String getResource() {
		return resource;
	}

	@Override
	public String toString() {
		return resource == null ? bareJID.toString() : bareJID + "/" + resource;
	}
}
