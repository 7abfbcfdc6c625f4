package app.libraries;

/**
 * Describes the libraries in use as one line of text.
 */
public interface VersionProvider {
    String describe();
}
