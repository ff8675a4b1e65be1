package telnolor.kernel.beans.selector;

/**
 * Stand-in for the server kernel's selector of beans used only in cluster mode.
 */
public @interface ClusterModeRequired {

	boolean active();
}
