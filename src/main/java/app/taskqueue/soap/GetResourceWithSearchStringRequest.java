package app.taskqueue.soap;

import app.services.trust.ServiceRequest;

import h.d.a.c.g_2;

import java.util.Hashtable;

/**
 * Like GetResourceRequest but adds a search string; both are sent as text at positions 0 and 1.
 */
public class GetResourceWithSearchStringRequest extends ServiceRequest {
    public static final String NAME="GetResourceWithSearchString";

    public GetResourceWithSearchStringRequest() {
        super(NAME);
    }

    public String fileName;
    public String searchString;

    @Override
    public void a(int position,Hashtable t,g_2 info) {
        switch (position) {
            case 0:
                info.b="fileName";
                info.f=g_2.j;
                break;

            case 1:
                info.b="searchString";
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

            case 1:
                return searchString;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void a(int position, Object value) {
        switch(position) {
            case 0:
                // Both setters keep null as null and call toString on anything else.
                fileName=(value==null)?null:value.toString();
                break;

            case 1:
                searchString=(value==null)?null:value.toString();
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int c() {
        return 2;
    }
}
