/*
 * Immutable value type pairing a library name with a version string, with equality, hashing and a
 * readable form all based on both fields. LibraryVersionInfo relies on instances being of this
 * type when it joins them into text.
 */
package app.libraries;

import app.text.SafeStringBuilder;

public final class LibraryVersion extends Library {
    public final String libraryName;
    public final String version;

    public LibraryVersion(String libraryName, String version) {
        // Both fields are required: a null name or version fails fast with a NullPointerException
        // naming the missing field, and the name is checked first.
        if (libraryName != null) {
            this.libraryName = libraryName;
            if (version != null) {
                this.version = version;
                return;
            }
            throw new NullPointerException("Null version");
        }
        throw new NullPointerException("Null libraryName");
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj == this) {
            return true;
        }
        if ((obj instanceof Library)) {
            Library libVer = (Library) obj;
            String libName = libraryName;
            LibraryVersion libVer2 = (LibraryVersion) libVer;
            // Two entries are equal only when both name and version match by value, so a set holds
            // at most one entry per name/version pair.
            if (!libName.equals(libVer2.libraryName) || !version
                    .equals(libVer2.version)) {
                return result;
            }
            result = true;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Mixes the two hashes with the constant 1000003 so that swapping name and version usually
        // gives a different hash.
        return ((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ this.version.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder r = SafeStringBuilder.create("LibraryVersion{libraryName=");
        r.append(libraryName);
        r.append(", version=");
        return SafeStringBuilder.append(r, version, "}");
    }

}
