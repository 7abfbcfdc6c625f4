/*
 * Supplies a shared factory that builds a LibraryVersionInfo from the container's set of Library
 * components together with the LibraryDetails instance.
 */
package app.libraries;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class LibraryRegistrar implements ComponentFactory<Object> {
    public static final LibraryRegistrar INSTANCE = new LibraryRegistrar();

    @Override
    public Object create(ComponentContainer componentContainer) {
        return new LibraryVersionInfo(componentContainer.setOf(Library.class), 
                        LibraryDetails.getInstance());

    }
}
