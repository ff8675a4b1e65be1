package telnolor.kernel.beans.selector;

/**
 * Stand-in for the server kernel's configuration types.
 */
public enum ConfigTypeEnum {
	DefaultMode
}
