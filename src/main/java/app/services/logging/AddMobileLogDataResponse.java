/*
 * Models the empty reply to the AddMobileLogData call. It declares zero properties, so ksoap2 has
 * nothing to read or set, and any indexed access throws IndexOutOfBoundsException.
 */
package app.services.logging;

import app.services.trust.ComplexRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class AddMobileLogDataResponse
        extends ComplexRequest {

    public AddMobileLogDataResponse() {
        super("AddMobileLogDataResponse");
    }

    @Override
    public int getPropertyCount() {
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
