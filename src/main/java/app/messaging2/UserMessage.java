/*
 * Carries one full message: attachments, body, sender, recipient, subject, id, send time and
 * status. Each index from 0 to 7 selects the same field in getProperty, setProperty and
 * getPropertyInfo, so the three switches and getPropertyCount must change together. Id, send time
 * and status travel as text and are converted on every get and set.
 */
package app.messaging2;

import app.services.trust.SoapComplexType;
import org.joda.time.DateTime;
import org.ksoap2.serialization.PropertyInfo;

import java.util.Collection;
import java.util.Hashtable;
import java.util.UUID;

public class UserMessage extends SoapComplexType {
    public UserMessage() {
        super("UserMessage");
    }

    /**
     * Gives the Attachments element its array layout; a new one is created for each instance, with
     * the element name Attachments.
     */
    public MessageAttachmentSchema attachmentsInfo = new MessageAttachmentSchema("Attachments");

    public Collection<MessageAttachment> attachments;

    public String content;

    public String from;

    public UUID id;

    public DateTime sentAt;

    public MessageStatus status;

    public String subject;

    public String to;

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return attachments;
            case 1:
                return content;
            case 2:
                return from;
            case 3:
                // id, sentAt and status must be non-null before serialization, because each one is
                // turned into text with a method call.
                return id.toString();
            case 4:
                // Joda's toString writes ISO 8601 text, which DateTime.parse in setProperty reads
                // back.
                return sentAt.toString();
            case 5:
                // name() gives the exact constant, so Read is written as "Read", which valueOf
                // accepts on the way back in.
                return status.name();
            case 6:
                return subject;
            case 7:
                return to;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                attachments = (Collection<MessageAttachment>) value;
                return;
            case 1:
                content = (String) value;
                return;
            case 2:
                from = (String) value;
                return;
            case 3:
                // Throws IllegalArgumentException if the text is not a UUID.
                id = UUID.fromString((String) value);
                return;
            case 4:
                sentAt = DateTime.parse((String) value);
                return;
            case 5:
                // Names must match exactly, including case, so "read" throws
                // IllegalArgumentException.
                status = MessageStatus.valueOf((String) value);
                return;
            case 6:
                subject = (String) value;
                return;
            case 7:
                to = (String) value;
                return;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        return 8;
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.name = "Attachments";
                // A schema object rather than a class, so the array and item classes come from
                // MessageAttachmentSchema.
                info.type = attachmentsInfo;
                break;
            case 1:
                info.name = "Content";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 2:
                info.name = "From";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 3:
                info.name = "Id";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 4:
                info.name = "SentAt";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 5:
                info.name = "Status";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 6:
                info.name = "Subject";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 7:
                info.name = "To";
                info.type = PropertyInfo.STRING_CLASS;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
