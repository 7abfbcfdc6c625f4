/*
 * Reply to SendRequest, holding the TaskData read from the SendRequestResult element.
 * RegistrationService maps this class and TaskData on its envelope, casts the body to this type
 * and returns result. The element name here must therefore match the name mapped there.
 */
package app.taskqueue.soap;

import app.services.trust.ComplexRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class SendRequestResponse extends ComplexRequest {
    public static final String NAME="SendRequestResponse";

    public SendRequestResponse() {
        super(NAME);
    }

    public TaskData result;


    @Override
    public void getPropertyInfo(int position,Hashtable t,PropertyInfo info) {
        switch (position) {
            case 0:
                info.name="SendRequestResult";
                info.type= TaskData.class;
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
                // Null passes through and yields a null result; other types throw
                // ClassCastException.
                result=(TaskData)value;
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
