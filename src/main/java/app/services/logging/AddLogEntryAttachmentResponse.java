package app.services.logging;

import app.services.trust.ComplexRequest;

import h.d.a.c.g_2;

import java.util.Hashtable;

public class AddLogEntryAttachmentResponse
        extends ComplexRequest {


    /**
     * Response type registered through the client's addMapping call.
     */
    public AddLogEntryAttachmentResponse() {
        super("AddLogEntryAttachmentResponse");
    }

    @Override
    public int c() {
        // The response carries no properties, so every indexed accessor below throws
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
