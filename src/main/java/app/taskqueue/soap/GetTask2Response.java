package app.taskqueue.soap;

import app.services.trust.ComplexRequest;

import h.d.a.c.g_2;

import java.util.Hashtable;

/**
 * Reply to GetTask2 holding a TaskInfo under GetTask2Result.
 */
public class GetTask2Response extends ComplexRequest {
    public static final String NAME="GetTask2Response";

    public GetTask2Response() {
        super(NAME);
    }

    public TaskInfo result;

    @Override
    public void a(int position,Hashtable t,g_2 info) {
        switch (position) {
            case 0:
                info.b="GetTask2Result";
                info.f=TaskInfo.class;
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
                result=(TaskInfo)value;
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
