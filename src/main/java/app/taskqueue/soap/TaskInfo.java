/*
 * Describes one task as a ksoap2 complex type with nine indexed properties, and serves as the
 * GetTask2 result. The three switches share one index layout bounded by getPropertyCount, so a
 * change in one must be matched in the others. Dates, UUIDs and the status enum cross the wire as
 * strings, while TaskData passes through as a nested complex object.
 */
package app.taskqueue.soap;

import app.services.trust.SoapComplexType;
import org.joda.time.DateTime;
import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;
import java.util.UUID;

public class TaskInfo extends SoapComplexType
{

    public DateTime createdAt;
    /**
     * Starts as New and travels by its TaskStatus constant name.
     */
    public TaskStatus status = TaskStatus.New;
    public UUID formTypeId;
    public UUID id;
    public String lastMessageSent;
    public TaskData taskData;
    public String userName;
    public UUID ownerId;
    public String sourceServiceName;

    public TaskInfo()
    {
        super("TaskInfo");
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        // No namespace is set on these property infos, unlike TaskEventData and TaskMessage.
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
                info.name = "LastMessageSent";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            }

            case 4:
            {
                info.name = "Status";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            }

            case 5:
            {
                info.name = "TaskData";
                // TaskData is typed by its class, so it is serialized as a nested complex type
                // rather than as text.
                info.type = TaskData.class;
                break;
            }

            case 6:
            {
                info.name = "UserName";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            }

            case 7:
            {
                info.name = "OwnerId";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            }

            case 8:
            {
                info.name = "SourceServiceName";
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
                // createdAt, id and ownerId are dereferenced without a null check, so all three
                // must be set before serializing.
                result = this.createdAt.toString();
                break;
            }

            case 1:
            {
                // FormTypeId is the only optional UUID here: a null value stays null both when
                // sending and when reading.
                result = this.formTypeId == null ? null : this.formTypeId.toString();
                break;
            }

            case 2:
            {
                result = this.id.toString();
                break;
            }

            case 3:
            {
                result = this.lastMessageSent;
                break;
            }

            case 4:
            {
                result = this.status.name();
                break;
            }

            case 5:
            {
                result = this.taskData;
                break;
            }

            case 6:
            {
                result = this.userName;
                break;
            }

            case 7:
            {
                result = this.ownerId.toString();
                break;
            }

            case 8:
            {
                result = this.sourceServiceName;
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
                // DateTime.parse accepts the ISO-8601 text that DateTime.toString produces, so
                // values round-trip through getProperty.
                this.createdAt = DateTime.parse((String)value);
                break;
            }

            case 1:
            {
                this.formTypeId = value == null ? null : UUID.fromString((String)value);
                break;
            }

            case 2:
            {
                this.id = UUID.fromString((String)value);
                break;
            }

            case 3:
            {
                this.lastMessageSent = (String)value;
                break;
            }

            case 4:
            {
                // Status text must match a TaskStatus constant exactly, for example "Requested";
                // any other text throws IllegalArgumentException.
                this.status = TaskStatus.valueOf((String)value);
                break;
            }

            case 5:
            {
                // getTask2 registers a TaskData mapping, so the parser hands this cast a TaskData
                // instance.
                this.taskData = (TaskData)value;
                break;
            }

            case 6:
            {
                this.userName = (String)value;
                break;
            }

            case 7:
            {
                this.ownerId = UUID.fromString((String)value);
                break;
            }

            case 8:
            {
                this.sourceServiceName = (String)value;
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
        // Matches indices 0 to 8 above.
        return 9;
    }

}
