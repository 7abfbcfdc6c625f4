/*
 * Carries one task-queue event as a ksoap2 complex type with fourteen indexed properties, which
 * the serializer walks when sending and fills when receiving. getPropertyInfo names and types each
 * index, getProperty turns fields into wire values, and setProperty converts wire values back. The
 * three switches and getPropertyCount must stay in step, so a new field needs a case in each and a
 * higher count. UUIDs, the date and the enum travel as strings, the byte payload travels as Base64
 * text, and the HasBeenSent slot has no backing field.
 */
package app.taskqueue.soap;

import android.util.Base64;

import app.signature.Uuids;
import app.services.trust.SoapComplexType;
import org.joda.time.DateTime;
import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;
import java.util.UUID;

public class TaskEventData extends SoapComplexType
{

    public UUID clientTaskId;
    public int dataTransportSize;
    public UUID eventId;
    public boolean isCompletionEvent;
    public boolean isDataCompressed;
    public boolean isTaskScheduled;
    public String messageName;
    public DateTime sentAt;
    public UUID taskId;
    public String userName;


    /**
     * Raw event payload. When it is null, getProperty returns null for Data; setProperty replaces
     * it with the decoded bytes.
     */
    public byte[] data = null;
    public int offset = 0;
    /**
     * Defaults to Xml and travels by enum constant name, so renaming a FormatType constant changes
     * the value on the wire.
     */
    public FormatType format = FormatType.Xml;



    public TaskEventData()
    {
        super("TaskEventData");
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        // Each index here pairs with the same index in getProperty and setProperty. Negative
        // indices and indices of 14 or more throw IndexOutOfBoundsException.
        switch (index)
        {
            case 0:
            {
                info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";
                info.name = "ClientTaskId";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            }

            case 1:
            {
                info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";
                info.name = "DataTransportSize";
                info.type = PropertyInfo.INTEGER_CLASS;
                break;
            }

            case 2:
            {
                info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";
                info.name = "EventId";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            }

            case 3:
            {
                info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";
                // HasBeenSent is declared as a boolean property but has no field: getProperty
                // always sends false, and setProperty discards whatever arrives.
                info.name = "HasBeenSent";
                info.type = PropertyInfo.BOOLEAN_CLASS;
                break;
            }

            case 4:
            {
                info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";
                info.name = "IsCompletionEvent";
                info.type = PropertyInfo.BOOLEAN_CLASS;
                break;
            }

            case 5:
            {
                info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";
                info.name = "IsDataCompressed";
                info.type = PropertyInfo.BOOLEAN_CLASS;
                break;
            }

            case 6:
            {
                info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";
                info.name = "IsTaskScheduled";
                info.type = PropertyInfo.BOOLEAN_CLASS;
                break;
            }


            case 7:
            {
                info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";
                info.name = "MessageName";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            }

            case 8:
            {
                info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";
                info.name = "SentAt";
                // SentAt is typed as a string because the DateTime travels in its toString form.
                info.type = PropertyInfo.STRING_CLASS;
                break;
            }

            case 9:
            {
                info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";
                info.name = "TaskId";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            }



            case 10:
            {
                info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";
                info.name = "UserName";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            }

            case 11:
            {
                info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";
                info.name = "Data";
                // Data is a string on the wire because getProperty Base64-encodes the byte array.
                info.type = PropertyInfo.STRING_CLASS;
                break;
            }

            case 12:
            {
                info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";
                info.name = "Offset";
                info.type = PropertyInfo.INTEGER_CLASS;
                break;
            }

            case 13:
            {
                info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";
                info.name = "Format";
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
                // A null id is sent as Uuids.EMPTY rather than omitted, so this element always
                // carries a UUID string; indices 2 and 9 do the same.
                UUID uuid = this.clientTaskId != null ? this.clientTaskId : Uuids.EMPTY;
                result = uuid.toString();
                break;
            }

            case 1:
            {
                result = this.dataTransportSize;
                break;
            }

            case 2:
            {
                UUID uuid = this.eventId != null ? this.eventId : Uuids.EMPTY;
                result = uuid.toString();
                break;
            }

            case 3:
            {
                // Always false, whatever state the event is in.
                result = false;
                break;
            }

            case 4:
            {
                result = this.isCompletionEvent;
                break;
            }

            case 5:
            {
                result = this.isDataCompressed;
                break;
            }

            case 6:
            {
                result = this.isTaskScheduled;
                break;
            }

            case 7:
            {
                result = this.messageName;
                break;
            }

            case 8:
            {
                DateTime sentAt = this.sentAt;
                // Unlike the ids, a missing SentAt goes out as null with no placeholder.
                result = ((sentAt == null) ? null : sentAt.toString());
                break;
            }

            case 9:
            {
                UUID uuid = this.taskId != null ? this.taskId : Uuids.EMPTY;
                result = uuid.toString();
                break;
            }

            case 10:
            {
                result = this.userName;
                break;
            }


            case 11:
            {
                // Uses DEFAULT flags, and setProperty decodes with the same flags. For example, a
                // 3-byte array encodes to 4 Base64 characters.
                result = ((data == null) ? null : Base64.encodeToString( data, Base64.DEFAULT ));
                break;
            }

            case 12:
            {
                result = this.offset;
                break;
            }

            case 13:
            {
                // Sends the constant name, for example "Xml" for the default format.
                result = this.format.name();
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
        // Indexes 11 to 13 need decoding; the default case sets the plain values 0 to 10.
        switch (index)
        {
            case 11:
            {
                data = Base64.decode( (String)value, Base64.DEFAULT );
                break;
            }

            case 12:
            {
                offset = (Integer)value;
                break;
            }

            case 13:
            {
                // valueOf needs the exact constant name, so "xml" or an unknown name throws
                // IllegalArgumentException.
                format = FormatType.valueOf((String)value);
                break;
            }

            default:
            {
                // The nested switch sets indices 0 to 10. Its own default rejects any other index
                // that reached here.
                switch (index)
                {
                    case 0: clientTaskId = UUID.fromString((String)value); break;
                    case 1: dataTransportSize = (Integer)value; break;
                    case 2: eventId = UUID.fromString((String)value); break;
                    // HasBeenSent is accepted and dropped so the serializer can read it without
                    // error.
                    case 3: break;
                    case 4: isCompletionEvent = (Boolean)value; break;
                    case 5: isDataCompressed = (Boolean)value; break;
                    case 6: isTaskScheduled = (Boolean)value; break;
                    case 7: messageName = (String)value; break;
                    // SentAt is the only field here that maps a null value back to null; the UUID
                    // parses and boxed casts expect non-null values.
                    case 8: sentAt = value == null ? null : DateTime.parse((String)value); break;
                    case 9: taskId = UUID.fromString((String)value); break;
                    case 10: userName = (String)value; break;
                    default: throw new IndexOutOfBoundsException();
                }
                break;
            }
        }
    }

    @Override
    public int getPropertyCount()
    {
        // Must equal the number of handled indices, 0 through 13.
        return 14;
    }

}
