/*
 * Reply to GetResourceData, carrying the requested bytes as a Base64 string in its
 * GetResourceDataResult element. setProperty decodes that string into data with Android's Base64
 * at DEFAULT flags, and getProperty encodes it back. Callers therefore handle only raw bytes.
 */
package app.taskqueue.soap;

import android.util.Base64;

import app.services.trust.ComplexRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class GetResourceDataResponse extends ComplexRequest {
    public static final String NAME="GetResourceDataResponse";

    public GetResourceDataResponse() {
        super(NAME);
    }

    public byte[] data;

    @Override
    public void getPropertyInfo(int position,Hashtable t,PropertyInfo info) {
        switch (position) {
            case 0:
                info.name="GetResourceDataResult";
                info.type= PropertyInfo.STRING_CLASS;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public Object getProperty(int position) {
        switch(position) {
            case 0:
                return (data==null)?null:Base64.encodeToString(data,Base64.DEFAULT);

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int position, Object value) {
        switch(position) {
            case 0:
                // Null stays null in both directions, so a missing result leaves data null rather
                // than an empty array.
                data=(value==null)?null:Base64.decode((String)value,Base64.DEFAULT);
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
