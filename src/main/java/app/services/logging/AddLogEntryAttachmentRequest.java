/*
 * Describes the AddLogEntryAttachment SOAP call as three string properties that ksoap2 reads and
 * writes by index. getPropertyInfo names each slot, getProperty supplies outgoing values and
 * setProperty fills fields from incoming strings, so indexes 0 to 2 must mean the same field in
 * all three methods. The UUID is returned as an object, the name as text and the byte array as
 * Base64 text, which is decoded again on the way in.
 */
package app.services.logging;

import android.util.Base64;

import app.util.AppFiles;

import app.signature.Uuids;
import app.services.trust.ServiceRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;
import java.util.UUID;

public class AddLogEntryAttachmentRequest
        extends ServiceRequest {

    /**
     * Sent under the property name logEntryId at index 0.
     */
    public UUID attachmentId;

    public String fileName;

    public byte[] fileData;

    public AddLogEntryAttachmentRequest() {
        super("AddLogEntryAttachment");
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of cases handled below; any index from 3 up throws
        // IndexOutOfBoundsException in each indexed method.
        return (3);
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties,
                  PropertyInfo info) {
        // Every slot is declared as a string, so the UUID and the binary data both travel as text.
        switch (index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "logEntryId";
                break;

            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "fileName";
                break;

            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "fileData";
                break;

            default:
                throw new IndexOutOfBoundsException();

        }
    }

    @Override
    public Object getProperty(int index){
        switch (index) {
            case 0:
                return this.attachmentId;

            case 1:
                return this.fileName;

            case 2:
                // Base64.DEFAULT inserts line breaks; for example 300 bytes
                // become 400 characters plus breaks. Null data is sent as null.
                return this.fileData == null ? null : Base64.encodeToString(this.fileData, Base64.DEFAULT);

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value){
        switch (index) {
            case 0:
                // A value that is not a String throws ClassCastException here.
                final String logEntryIdString = (String) value;
                // A null or empty string maps to Uuids.EMPTY. Any other string must
                // parse as a UUID or IllegalArgumentException is thrown.
                this.attachmentId = AppFiles.isNullOrEmpty(logEntryIdString)
                        ? Uuids.EMPTY
                        : UUID.fromString(logEntryIdString);
                break;

            case 1:
                this.fileName = (String) value;
                break;

            case 2:
                final String fileDataString = (String) value;
                // Null or empty text leaves fileData null, the same state getProperty sends as
                // null; other text is decoded with the same DEFAULT flags used to encode it.
                this.fileData = AppFiles.isNullOrEmpty(fileDataString)
                        ? null
                        : Base64.decode(fileDataString, Base64.DEFAULT);
                break;

            default:
                throw new IndexOutOfBoundsException();

        }
    }
}
