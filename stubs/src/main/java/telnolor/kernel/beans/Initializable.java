package telnolor.kernel.beans;

/**
 * Stand-in for the server kernel's hook, called after the bean's fields are injected.
 */
public interface Initializable {

	void initialize();
}
