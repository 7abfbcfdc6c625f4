/*
 * One attachment of a task, exposed to the SOAP serializer as two properties: Content at position
 * 0 and Index at 1. On the wire the content is a Base64 string while the field keeps raw bytes.
 * getProperty encodes and setProperty decodes with Android's Base64 at DEFAULT flags. NS is
 * package-visible, and AttachmentInfoDescriptor reads it as the item namespace.
 */
package app.taskqueue.soap;

import android.util.Base64;

import app.services.trust.SoapComplexType;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class AttachmentInfo extends SoapComplexType {
    static final String NS="http://tempuri.org/";
    static final String NAME="AttachmentInfo";

    public AttachmentInfo() {
        super(NAME);
    }

    public byte[] content=null;
    public int index=0;

    @Override
    public void getPropertyInfo(int position,Hashtable t,PropertyInfo info) {
        switch (position) {
            case 0:
                info.name="Content";
                // Declared as a string because the bytes travel Base64-encoded; getProperty and
                // setProperty do the conversion.
                info.type=PropertyInfo.STRING_CLASS;
                return;

            case 1:
                info.name="Index";
                info.type=PropertyInfo.INTEGER_CLASS;
                return;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public Object getProperty(int position) {
        switch (position) {
            case 0:
                return Base64.encodeToString(content,Base64.DEFAULT);

            case 1:
                return index;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int position, Object value) {
        switch (position) {
            case 0:
                content=Base64.decode((String)value,Base64.DEFAULT);
                return;

            case 1:
                // Expects an Integer; a string value here throws ClassCastException.
                index=(Integer)value;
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
