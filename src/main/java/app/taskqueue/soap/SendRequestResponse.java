package app.taskqueue.soap;

import app.services.trust.ComplexRequest;

import h.d.a.c.g_2;

import java.util.Hashtable;

/**
 * Reply wrapper for SendRequest; its only member is the TaskData under SendRequestResult.
 */
public class SendRequestResponse extends ComplexRequest {
    public static final String NAME="SendRequestResponse";

    public SendRequestResponse() {
        super(NAME);
    }

    public TaskData result;


    @Override
    public void a(int position,Hashtable t,g_2 info) {
        switch (position) {
            case 0:
                info.b="SendRequestResult";
                info.f= TaskData.class;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public Object b(int position) {
        switch(position) {
            case 0:
                return result;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void a(int position, Object value) {
        switch(position) {
            case 0:
                // Null passes the cast and leaves result null; any other type throws
                // ClassCastException.
                result=(TaskData)value;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Must match the single handled position.
     */
    @Override
    public int c() {
        return 1;
    }
}
