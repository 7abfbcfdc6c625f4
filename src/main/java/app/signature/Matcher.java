package app.signature;

/**
 * Decides whether an item is the one looked for; matches returns Boolean.TRUE for a match.
 */
public interface Matcher {
    Object matches(Object item);
}
