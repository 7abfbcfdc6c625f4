package app.services.trust;

import app.util.AppFiles;

import app.signature.Uuids;

import java.util.UUID;

/**
 * Holds a string value that must be in GUID form; construction fails with IllegalArgumentException
 * when the check below rejects it.
 */
public abstract class SoapPrimitive<T> extends org.ksoap2.serialization.SoapPrimitive {

    /**
     * Ctor.
     *
     * @param namespace The namespace.
     * @param name      The name.
     * @param value     The value.
     */
    public SoapPrimitive(final String namespace, final String name, final String value) {
        super(namespace, name, value);

        // Check this is a valid guid.
        if (!AppFiles.isNullOrEmpty(value)) {
            // The parsed result is discarded. The call is made only so a malformed GUID throws
            // IllegalArgumentException.
            UUID.fromString(value);
        } else {
            final UUID emptyGuid = Uuids.EMPTY;
        }
    }

}
