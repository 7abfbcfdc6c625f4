/*
 * Request body for GetResourceWithSearchString, sending two text properties: fileName at position
 * 0 and searchString at 1. Each of the three switches must follow that order. getPropertyCount
 * must report 2 so the serializer visits both.
 */
package app.taskqueue.soap;

import app.services.trust.ServiceRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class GetResourceWithSearchStringRequest extends ServiceRequest {
    public static final String NAME="GetResourceWithSearchString";

    public GetResourceWithSearchStringRequest() {
        super(NAME);
    }

    public String fileName;
    public String searchString;

    @Override
    public void getPropertyInfo(int position,Hashtable t,PropertyInfo info) {
        switch (position) {
            case 0:
                info.name="fileName";
                info.type=PropertyInfo.STRING_CLASS;
                break;

            case 1:
                info.name="searchString";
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

            case 1:
                return searchString;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int position, Object value) {
        switch(position) {
            case 0:
                // Both setters keep null as null and convert any other value through toString.
                fileName=(value==null)?null:value.toString();
                break;

            case 1:
                searchString=(value==null)?null:value.toString();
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
