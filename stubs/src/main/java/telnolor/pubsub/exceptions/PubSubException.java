package telnolor.pubsub.exceptions;

/**
 * Stand-in for the pubsub component's error of a request that failed.
 */
public class PubSubException extends Exception {
}
