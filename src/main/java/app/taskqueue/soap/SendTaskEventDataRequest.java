/*
 * Request body for SendTaskEventData, carrying one TaskEventData object as the "dataBlock"
 * element. All three switches handle position 0 only, getPropertyCount reports 1, and any other
 * position throws IndexOutOfBoundsException. getProperty passes the object through unchanged, so
 * TaskEventData handles its own serialization.
 */
package app.taskqueue.soap;

import app.services.trust.ServiceRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class SendTaskEventDataRequest extends ServiceRequest {
    public static final String NAME="SendTaskEventData";

    public SendTaskEventDataRequest() {
        super(NAME);
    }

    public TaskEventData dataBlock;

    @Override
    public void getPropertyInfo(int position,Hashtable t,PropertyInfo info) {
        switch (position) {
            case 0:
                info.name="dataBlock";
                info.type=TaskEventData.class;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public Object getProperty(int position) {
        switch(position) {
            case 0:
                return dataBlock;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int position, Object value) {
        switch(position) {
            case 0:
                // Null clears the block; a value of another type throws ClassCastException.
                dataBlock=(value==null)?null:(TaskEventData)value;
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
