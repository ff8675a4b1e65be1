package telnolor.kernel.beans.selector;

/**
 * Stand-in for the server kernel's selector of beans by configuration type.
 */
public @interface ConfigType {

	ConfigTypeEnum value();
}
