package app.taskqueue.soap;

import app.services.trust.ServiceRequest;

import h.d.a.c.g_2;

import java.util.Hashtable;

/**
 * Asks for numberOfBytes bytes of the named resource starting at fileOffset.
 */
public class GetResourceDataRequest extends ServiceRequest {
    public static final String NAME="GetResourceData";

    public GetResourceDataRequest() {
        super(NAME);
    }

    public String fileName;
    public int fileOffset;
    public int numberOfBytes;

    @Override
    public void a(int position,Hashtable t,g_2 info) {
        switch (position) {
            case 0:
                info.b="fileName";
                info.f=g_2.j;
                break;

            case 1:
                info.b="fileOffset";
                info.f=g_2.k;
                break;

            case 2:
                info.b="numberOfBytes";
                info.f=g_2.k;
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
                // Both integers are returned boxed as Integer.
                return fileOffset;

            case 2:
                return numberOfBytes;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void a(int position, Object value) {
        switch(position) {
            case 0:
                fileName=(value==null)?null:value.toString();
                break;

            case 1:
                // The setter expects decimal text, unlike the getter; parseInt throws
                // NumberFormatException on null or non-numeric input. Example: "1024" sets 1024.
                fileOffset=Integer.parseInt((String)value);
                break;

            case 2:
                numberOfBytes=Integer.parseInt((String)value);
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int c() {
        return 3;
    }
}
