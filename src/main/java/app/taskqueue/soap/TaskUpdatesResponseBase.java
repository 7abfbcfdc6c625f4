/*
 * Shared reply body for the task-update operations, holding the returned TaskUpdateInfo list. The
 * subclass names its one property through getResultName. Each subclass's registerTypes must map
 * that same name to TaskUpdateInfoList. setProperty stores the received value after an unchecked
 * cast to List.
 */
package app.taskqueue.soap;

import app.services.trust.ComplexRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;
import java.util.List;

public abstract class TaskUpdatesResponseBase extends ComplexRequest {
    public TaskUpdatesResponseBase(String name) {
        super(name);
    }

    /**
     * Must return the result element name exactly, such as "GetTaskUpdates2Result", because
     * getPropertyInfo uses it as the property name.
     */
    public abstract String getResultName();

    public List<TaskUpdateInfo> taskUpdates;

    @Override
    public void getPropertyInfo(int position,Hashtable t,PropertyInfo info) {
        switch (position) {
            case 0:
                info.name=getResultName();
                info.type=TaskUpdateInfoList.class;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public Object getProperty(int position) {
        switch(position) {
            case 0:
                return taskUpdates;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int position, Object value) {
        switch(position) {
            case 0:
                // At runtime the cast checks only that the value is a List, not the type of its
                // items.
                taskUpdates=(List<TaskUpdateInfo>)value;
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
