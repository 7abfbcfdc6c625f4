package app.libraries;

/**
 * A library name and version announced to the version registry; LibraryVersion is the one kind.
 */
public abstract class Library {
}
