package app.services.logging;

import app.services.trust.ComplexRequest;

import h.d.a.c.g_2;

import java.util.Hashtable;

public class AddMobileLogDataResponse
        extends ComplexRequest {

    public AddMobileLogDataResponse() {
        super("AddMobileLogDataResponse");
    }

    @Override
    public int c() {
        // No properties are carried, so every indexed accessor below throws
        // IndexOutOfBoundsException.
        return (0);
    }

    @Override
    public void a(int index, Hashtable properties,
                  g_2 info) {
        throw new IndexOutOfBoundsException();

    }

    @Override
    public Object b(int index) {
        throw new IndexOutOfBoundsException();

    }

    @Override
    public void a(int index, Object value) {
        throw new IndexOutOfBoundsException();

    }
}
