package telnolor.server;

/**
 * Stand-in for the server's processing priorities.
 */
public enum Priority {
	HIGH
}
