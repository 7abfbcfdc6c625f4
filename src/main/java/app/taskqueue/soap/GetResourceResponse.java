/*
 * Reply to GetResource whose single GetResourceResult element is an integer, kept in result. The
 * deserializer learns the element name and INTEGER_CLASS type from getPropertyInfo, then hands the
 * value to setProperty at position 0.
 */
package app.taskqueue.soap;

import app.services.trust.ComplexRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class GetResourceResponse extends ComplexRequest {
    public static final String NAME="GetResourceResponse";

    public GetResourceResponse() {
        super(NAME);
    }

    public int result;

    @Override
    public void getPropertyInfo(int position,Hashtable t,PropertyInfo info) {
        switch (position) {
            case 0:
                info.name="GetResourceResult";
                info.type=PropertyInfo.INTEGER_CLASS;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public Object getProperty(int position) {
        switch(position) {
            case 0:
                return result;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int position, Object value) {
        switch(position) {
            case 0:
                // Expects an Integer. Null throws NullPointerException on unboxing, and a string
                // throws ClassCastException.
                result=(Integer)value;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        return 1;
    }
}
