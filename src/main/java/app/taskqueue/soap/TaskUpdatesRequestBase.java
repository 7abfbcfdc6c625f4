/*
 * Shared request body for the task-update operations, sending the ids of tasks held on the device,
 * a user name and the wanted format. Subclasses pass their operation name, which goes to
 * ServiceRequest and is also kept in operationName. The properties sit at positions 0 to 2, and
 * the three switches plus getPropertyCount must keep that order.
 */
package app.taskqueue.soap;

import app.services.trust.CollectionSerializer;
import app.services.trust.GuidArray;
import app.services.trust.ServiceRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public abstract class TaskUpdatesRequestBase extends ServiceRequest {
    public TaskUpdatesRequestBase(String operationName) {
        super(operationName);
        this.operationName=operationName;
    }

    public final String operationName;

    /**
     * Built from the element name tasksOnDevice and the item name guid, each with its namespace.
     * getPropertyInfo uses it as the type at position 0, so the id array is written in this
     * layout.
     */
    public CollectionSerializer tasksOnDeviceInfo=new CollectionSerializer("http://tempuri.org/","tasksOnDevice","http://schemas.microsoft.com/2003/10/Serialization/Arrays","guid");

    public GuidArray tasksOnDevice;
    public String userName;
    public FormatType format;

    @Override
    public void getPropertyInfo(int position,Hashtable t,PropertyInfo info) {
        switch (position) {
            case 0:
                info.name="tasksOnDevice";
                info.type=tasksOnDeviceInfo;
                break;

            case 1:
                info.name="userName";
                info.type=PropertyInfo.STRING_CLASS;
                break;

            case 2:
                info.name="format";
                info.type=PropertyInfo.STRING_CLASS;
                break;


            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public Object getProperty(int position) {
        switch(position) {
            case 0:
                return tasksOnDevice;

            case 1:
                return userName;

            case 2:
                // format must be set before serialization; a null format throws
                // NullPointerException here.
                return format.name();

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int position, Object value) {
        switch(position) {
            case 0:
                // Direct cast, so null stays null and a value of another type throws
                // ClassCastException.
                tasksOnDevice=(GuidArray) value;
                break;

            case 1:
                userName=(String)value;
                break;

            case 2:
                // Null falls back to Json. Other text must match a constant name exactly, or
                // valueOf throws IllegalArgumentException.
                format=(value==null)?FormatType.Json:FormatType.valueOf((String)value);
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        return 3;
    }
}
