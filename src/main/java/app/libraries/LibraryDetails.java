package app.libraries;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The process-wide set of libraries registered at run time, besides those the components declare.
 */
public final class LibraryDetails {
    public static final LibraryDetails INSTANCE = new LibraryDetails();

    public final Set<Library> libraries = Collections.synchronizedSet(new HashSet<Library>());

    public static LibraryDetails getInstance() {
        return INSTANCE;
    }

    /**
     * A snapshot, so callers can iterate it while others register.
     */
    public Set<Library> getLibraries() {
        synchronized (this.libraries) {
            return new HashSet<>(this.libraries);
        }
    }
}
