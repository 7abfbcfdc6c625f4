/*
 * Wraps a request sent to the task queue as a ksoap2 complex type with five indexed properties,
 * and is carried by sendRequest. Each new message gets a random id at construction, so a caller
 * fills only the name, time, task id and payload. A MessageId read from the wire replaces the
 * random one. getPropertyInfo, getProperty and setProperty share one index layout bounded by
 * getPropertyCount.
 */
package app.taskqueue.soap;

import app.services.trust.SoapComplexType;
import org.joda.time.DateTime;
import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;
import java.util.UUID;

public class TaskMessage extends SoapComplexType
{

    public UUID messageId;
    public String messageName;
    public DateTime sentAt;
    public UUID taskId;
    public TaskData taskData;

    public TaskMessage()
    {
        super("TaskMessage");
        // Gives every message an id before anything is assigned. Index 4 in setProperty overwrites
        // it.
        this.messageId = UUID.randomUUID();
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        switch (index)
        {
            // The index order sets the order in which ksoap2 visits the properties, with MessageId
            // last.
            case 0:
            {
                info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";
                info.name = "MessageName";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            }

            case 1:
            {
                info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";
                info.name = "SentAt";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            }

            case 2:
            {
                info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";
                info.name = "TaskData";
                info.type = TaskData.class;
                break;
            }

            case 3:
            {
                info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";
                info.name = "TaskId";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            }

            case 4:
            {
                info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";
                info.name = "MessageId";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            }

            default:
            {
                throw new IndexOutOfBoundsException();
            }
        }
    }

    @Override
    public Object getProperty(int index)
    {
        Object result = null;
        switch (index)
        {
            case 0:
            {
                result = this.messageName;
                break;
            }

            case 1:
            {
                // sentAt and taskId have no null check, so both must be set before the message is
                // serialized.
                result = this.sentAt.toString();
                break;
            }

            case 2:
            {
                result = this.taskData;
                break;
            }

            case 3:
            {
                result = this.taskId.toString();
                break;
            }

            case 4:
            {
                result = this.messageId.toString();
                break;
            }

            default:
            {
                throw new IndexOutOfBoundsException();
            }
        }
        return result;
    }

    @Override
    public void setProperty(int index, Object value)
    {
        switch (index)
        {
            case 0:
            {
                this.messageName = (String)value;
                break;
            }

            case 1:
            {
                // Expects ISO-8601 text of the kind that DateTime.toString produced in
                // getProperty.
                this.sentAt = DateTime.parse((String)value);
                break;
            }

            case 2:
            {
                this.taskData = (TaskData)value;
                break;
            }

            case 3:
            {
                this.taskId = UUID.fromString((String)value);
                break;
            }

            case 4:
            {
                // Replaces the id drawn in the constructor with the one read from the wire.
                this.messageId = UUID.fromString((String)value);
                break;
            }

            default:
            {
                throw new IndexOutOfBoundsException();
            }
        }
    }

    @Override
    public int getPropertyCount()
    {
        // Covers indices 0 to 4.
        return 5;
    }

}
