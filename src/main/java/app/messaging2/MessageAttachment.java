/*
 * Holds one attachment, a name and its binary content. The content travels as Base64 text, so
 * getProperty encodes the bytes and setProperty decodes the text. Property order is Name at 0 and
 * Content at 1, which differs from the order the fields are declared in.
 */
package app.messaging2;

import android.util.Base64;
import app.services.trust.SoapComplexType;
import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class MessageAttachment extends SoapComplexType {
    public MessageAttachment() {
        super("MessageAttachment");
    }

    public byte[] content;

    public String name;

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return name;
            case 1:
                // The DEFAULT flags give standard padded Base64 with line breaks. Every 3 bytes
                // become 4 characters, so 5 bytes become 8 characters ending in one '='.
                return Base64.encodeToString(content, Base64.DEFAULT);

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                name = (String) value;
                return;
            case 1:
                // Decoding with DEFAULT accepts the same padded form, so a value written by
                // getProperty reads back to the original bytes.
                content = Base64.decode((String) value, Base64.DEFAULT);
                return;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.name = "Name";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 1:
                info.name = "Content";
                info.type = PropertyInfo.STRING_CLASS;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
