package app.taskqueue.soap;

import app.services.trust.ServiceRequest;

import h.d.a.c.g_2;

import java.util.Hashtable;

/**
 * Request for a resource by file name alone, sent as text at position 0.
 */
public class GetResourceRequest extends ServiceRequest {
    public static final String NAME="GetResource";

    public GetResourceRequest() {
        super(NAME);
    }

    public String fileName;

    @Override
    public void a(int position,Hashtable t,g_2 info) {
        switch (position) {
            case 0:
                info.b="fileName";
                info.f=g_2.j;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public Object b(int position) {
        switch(position) {
            case 0:
                return fileName;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void a(int position, Object value) {
        switch(position) {
            case 0:
                // toString accepts any non-null value; null stays null.
                fileName=(value==null)?null:value.toString();
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int c() {
        return 1;
    }
}
