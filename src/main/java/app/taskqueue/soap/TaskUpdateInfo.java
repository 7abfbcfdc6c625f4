/*
 * Describes one task update returned by the update-list calls, as a ksoap2 complex type with six
 * indexed properties. Unlike TaskInfo, it passes its namespace to the superclass constructor and
 * uses TaskUpdateKind for its status. The three property switches share one index layout bounded
 * by getPropertyCount. Dates, UUIDs and the status enum cross the wire as strings, while TaskData
 * stays a nested object.
 */
package app.taskqueue.soap;

import app.services.trust.SoapComplexType;
import org.joda.time.DateTime;
import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;
import java.util.UUID;

public class TaskUpdateInfo extends SoapComplexType
{

    public DateTime createdAt;
    public UUID formTypeId;
    public UUID id;
    /**
     * Starts as New and is sent as its TaskUpdateKind constant name.
     */
    public TaskUpdateKind status = TaskUpdateKind.New;
    public TaskData taskData;
    public String userName;

    public TaskUpdateInfo()
    {
        super("http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue", "TaskUpdateInfo");
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        switch (index)
        {
            case 0:
            {
                info.name = "CreatedAt";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            }

            case 1:
            {
                info.name = "FormTypeId";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            }

            case 2:
            {
                info.name = "Id";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            }

            case 3:
            {
                info.name = "Status";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            }

            case 4:
            {
                info.name = "TaskData";
                // Typed by class so that TaskData is read and written as a nested complex object.
                info.type = TaskData.class;
                break;
            }

            case 5:
            {
                info.name = "UserName";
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
                // createdAt, formTypeId and id are dereferenced without null checks, so all three
                // must be set before serializing; TaskInfo, by contrast, allows a null form type.
                result = this.createdAt.toString();
                break;
            }

            case 1:
            {
                result = this.formTypeId.toString();
                break;
            }

            case 2:
            {
                result = this.id.toString();
                break;
            }

            case 3:
            {
                result = this.status.name();
                break;
            }

            case 4:
            {
                result = this.taskData;
                break;
            }

            case 5:
            {
                result = this.userName;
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
                this.createdAt = DateTime.parse((String)value);
                break;
            }

            case 1:
            {
                // UUID.fromString needs the hyphenated 8-4-4-4-12 form; other text throws
                // IllegalArgumentException.
                this.formTypeId = UUID.fromString((String)value);
                break;
            }

            case 2:
            {
                this.id = UUID.fromString((String)value);
                break;
            }

            case 3:
            {
                // A status outside TaskUpdateKind's constant names throws
                // IllegalArgumentException.
                this.status = TaskUpdateKind.valueOf((String)value);
                break;
            }

            case 4:
            {
                this.taskData = (TaskData)value;
                break;
            }

            case 5:
            {
                this.userName = (String)value;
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
        // Covers indices 0 to 5.
        return 6;
    }


}
