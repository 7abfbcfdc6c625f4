package app.taskqueue.soap;

import app.services.trust.ComplexRequest;

import h.d.a.c.g_2;

import java.util.Hashtable;

/**
 * Reply to GetResource whose only field is an integer result.
 */
public class GetResourceResponse extends ComplexRequest {
    public static final String NAME="GetResourceResponse";

    public GetResourceResponse() {
        super(NAME);
    }

    public int result;

    @Override
    public void a(int position,Hashtable t,g_2 info) {
        switch (position) {
            case 0:
                info.b="GetResourceResult";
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
                return result;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void a(int position, Object value) {
        switch(position) {
            case 0:
                // Expects an Integer; the int field stays 0 until this sets it.
                result=(Integer)value;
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
