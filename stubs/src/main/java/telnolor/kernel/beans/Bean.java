package telnolor.kernel.beans;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the server kernel's bean annotation: names a bean and the bean it belongs to.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Bean {

	String name();

	Class<?> parent();

	boolean active();
}
