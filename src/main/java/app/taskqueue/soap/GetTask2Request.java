/*
 * Request body for GetTask2, naming one task by id and the format wanted for its content. Both
 * properties go on the wire as text: taskId at position 0 as the UUID's string form, and format at
 * 1 as the enum constant's name. setProperty parses them back and falls back to defaults when a
 * value is null.
 */
package app.taskqueue.soap;

import app.services.trust.ServiceRequest;
import app.signature.Uuids;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;
import java.util.UUID;

public class GetTask2Request extends ServiceRequest {
    public static final String NAME="GetTask2";

    public GetTask2Request() {
        super(NAME);
    }

    public UUID taskId;
    public FormatType format;

    @Override
    public void getPropertyInfo(int position,Hashtable t,PropertyInfo info) {
        switch (position) {
            case 0:
                info.name="taskId";
                info.type=PropertyInfo.STRING_CLASS;
                break;

            case 1:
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
                // taskId and format must be set before serialization; if either is null, this
                // switch throws NullPointerException.
                return taskId.toString();

            case 1:
                return format.name();

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int position, Object value) {
        switch(position) {
            case 0:
                // A missing id becomes Uuids.EMPTY; malformed text makes
                // UUID.fromString throw IllegalArgumentException.
                taskId=(value==null)? Uuids.EMPTY :UUID.fromString((String)value);
                break;

            case 1:
                // Null falls back to Json. Other text must match a constant exactly, so "Xml"
                // works but "xml" throws IllegalArgumentException.
                format=(value==null)?FormatType.Json:FormatType.valueOf((String)value);
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }
}
