/*
 * Models the empty reply to the AddLogEntryAttachment call. It reports zero properties, so ksoap2
 * reads and fills nothing, and any indexed access throws IndexOutOfBoundsException.
 */
package app.services.logging;

import app.services.trust.ComplexRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class AddLogEntryAttachmentResponse
        extends ComplexRequest {


    public AddLogEntryAttachmentResponse() {
        super("AddLogEntryAttachmentResponse");
    }

    @Override
    public int getPropertyCount() {
        // Zero keeps ksoap2 from ever calling the indexed methods below.
        return (0);
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties,
                  PropertyInfo info) {
        throw new IndexOutOfBoundsException();

    }

    @Override
    public Object getProperty(int index) {
        throw new IndexOutOfBoundsException();

    }

    @Override
    public void setProperty(int index, Object value) {
        throw new IndexOutOfBoundsException();

    }
}
