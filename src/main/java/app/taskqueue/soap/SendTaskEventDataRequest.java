package app.taskqueue.soap;

import app.services.trust.ServiceRequest;

import h.d.a.c.g_2;

import java.util.Hashtable;

/**
 * Request that sends one TaskEventData block at position 0.
 */
public class SendTaskEventDataRequest extends ServiceRequest {
    public static final String NAME="SendTaskEventData";

    public SendTaskEventDataRequest() {
        super(NAME);
    }

    public TaskEventData dataBlock;

    @Override
    public void a(int position,Hashtable t,g_2 info) {
        switch (position) {
            case 0:
                info.b="dataBlock";
                info.f=TaskEventData.class;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public Object b(int position) {
        switch(position) {
            case 0:
                return dataBlock;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void a(int position, Object value) {
        switch(position) {
            case 0:
                // Null stays null; any other value must already be a TaskEventData or the cast
                // throws ClassCastException.
                dataBlock=(value==null)?null:(TaskEventData)value;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Must equal the number of positions the switches accept.
     */
    @Override
    public int c() {
        return 1;
    }
}
