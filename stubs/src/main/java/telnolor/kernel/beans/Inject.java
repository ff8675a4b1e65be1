package telnolor.kernel.beans;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the server kernel's injection annotation: the kernel fills the field with the bean
 * of its type.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Inject {

	boolean nullAllowed() default false;
}
