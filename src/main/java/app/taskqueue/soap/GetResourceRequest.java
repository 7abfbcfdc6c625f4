/*
 * Request body for GetResource with a single fileName property at position 0. The count of 1 and
 * the three switches must stay in step, and other positions throw IndexOutOfBoundsException.
 */
package app.taskqueue.soap;

import app.services.trust.ServiceRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class GetResourceRequest extends ServiceRequest {
    public static final String NAME="GetResource";

    public GetResourceRequest() {
        super(NAME);
    }

    public String fileName;

    @Override
    public void getPropertyInfo(int position,Hashtable t,PropertyInfo info) {
        switch (position) {
            case 0:
                info.name="fileName";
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
                return fileName;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int position, Object value) {
        switch(position) {
            case 0:
                // Any non-null value is stored through toString, so a non-String still yields text
                // instead of a ClassCastException; null stays null.
                fileName=(value==null)?null:value.toString();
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
