package app.libraries;

import c.d.b.e.e_2;
import c.d.b.e.h_2;

public final class LibraryRegistrar implements h_2 {
    /**
     * Holds no state, so this one shared instance serves every call.
     */
    public static final LibraryRegistrar INSTANCE = new LibraryRegistrar();

    @Override
    public Object a(e_2 componentContainer) {
        return new LibraryVersionInfo(componentContainer.c(Library.class), 
                        LibraryDetails.getInstance());

    }
}
