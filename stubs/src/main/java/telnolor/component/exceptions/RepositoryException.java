package telnolor.component.exceptions;

/**
 * Stand-in for the server's error of a repository that failed.
 */
public class RepositoryException extends Exception {
}
