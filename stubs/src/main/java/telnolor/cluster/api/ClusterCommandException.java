package telnolor.cluster.api;

/**
 * Stand-in for the cluster connection manager's error of a command that failed.
 */
public class ClusterCommandException extends Exception {

	public ClusterCommandException(Throwable cause) {
		super(cause);
	}
}
