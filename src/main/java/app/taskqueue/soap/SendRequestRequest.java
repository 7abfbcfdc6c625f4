package app.taskqueue.soap;

import app.services.trust.ServiceRequest;

import h.d.a.c.g_2;

import java.util.Hashtable;

/**
 * Request body for SendRequest, carrying a single TaskMessage at position 0.
 */
public class SendRequestRequest extends ServiceRequest {
    public static final String NAME="SendRequest";

    public SendRequestRequest() {
        super(NAME);
    }

    public TaskMessage message;

    @Override
    public void a(int position,Hashtable t,g_2 info) {
        switch (position) {
            case 0:
                info.b="message";
                info.f=TaskMessage.class;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public Object b(int position) {
        switch(position) {
            case 0:
                return message;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void a(int position, Object value) {
        switch(position) {
            case 0:
                // Null stays null; any other value must already be a TaskMessage or the cast
                // throws ClassCastException.
                message=(value==null)?null:(TaskMessage)value;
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
