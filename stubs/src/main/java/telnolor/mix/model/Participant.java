package telnolor.mix.model;

import telnolor.xmpp.jid.BareJID;

/**
 * Stand-in for the MIX component's channel participant.
 */
public record Participant(String id, BareJID jid, String nick) {
}
