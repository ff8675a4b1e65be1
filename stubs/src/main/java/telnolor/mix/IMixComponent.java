package telnolor.mix;

/**
 * Stand-in for the server's marker of a MIX component.
 */
public interface IMixComponent {
}
