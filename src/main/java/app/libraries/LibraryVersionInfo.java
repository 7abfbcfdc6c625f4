/*
 * Produces a text description of the libraries in use as space-separated "name/version" tokens.
 * The component set is joined once, in the constructor. LibraryDetails' set is read again on each
 * describe call.
 */
package app.libraries;

import java.util.Iterator;
import java.util.Set;

public class LibraryVersionInfo implements VersionProvider {
    public final String libraries;
    public final LibraryDetails details;

    public LibraryVersionInfo(Set<Library> set, LibraryDetails libDet) {
        this.libraries = joinLibraries(set);
        this.details = libDet;
    }

    @Override
    public String describe() {
        // With no extra libraries, the stored string is returned as is, with no trailing space.
        if (details.getLibraries().isEmpty()) {
            return this.libraries;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(this.libraries);
        sb.append(" ");
        sb.append(joinLibraries(details.getLibraries()));
        return sb.toString();
    }

    /**
     * Each element is cast to LibraryVersion. For a set holding a/1 and b/2, the result is "a/1
     * b/2" in iteration order; an empty set gives "".
     */
    public static String joinLibraries(Set<Library> set) {
        StringBuilder sb = new StringBuilder();
        Iterator<Library> iterator = set.iterator();
        while (iterator.hasNext()) {
            LibraryVersion lib = (LibraryVersion) ((Library) iterator
                                                    .next());
            sb.append(lib.libraryName);
            sb.append('/');
            sb.append(lib.version);
            // A space is added only between entries, never after the last.
            if (iterator.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }
}
