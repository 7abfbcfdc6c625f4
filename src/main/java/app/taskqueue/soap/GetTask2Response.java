/*
 * Reply to GetTask2, holding the TaskInfo from its GetTask2Result element. getPropertyInfo
 * declares TaskInfo.class as that element's type. setProperty casts whatever arrives at position 0
 * to TaskInfo, so a value of another type throws ClassCastException.
 */
package app.taskqueue.soap;

import app.services.trust.ComplexRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class GetTask2Response extends ComplexRequest {
    public static final String NAME="GetTask2Response";

    public GetTask2Response() {
        super(NAME);
    }

    public TaskInfo result;

    @Override
    public void getPropertyInfo(int position,Hashtable t,PropertyInfo info) {
        switch (position) {
            case 0:
                info.name="GetTask2Result";
                info.type=TaskInfo.class;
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
                result=(TaskInfo)value;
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
