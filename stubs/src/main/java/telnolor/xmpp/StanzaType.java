package telnolor.xmpp;

/**
 * Stand-in for the server's stanza types, the values of a stanza's type attribute.
 */
public enum StanzaType {
	get,
	set,
	result,
	error
}
