/*
 * Request body for GetResourceData, naming a file plus a byte range within it. The three
 * properties fileName, fileOffset and numberOfBytes sit at positions 0 to 2. getPropertyInfo,
 * getProperty, setProperty and getPropertyCount must all agree on that order.
 */
package app.taskqueue.soap;

import app.services.trust.ServiceRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class GetResourceDataRequest extends ServiceRequest {
    public static final String NAME="GetResourceData";

    public GetResourceDataRequest() {
        super(NAME);
    }

    public String fileName;
    public int fileOffset;
    public int numberOfBytes;

    @Override
    public void getPropertyInfo(int position,Hashtable t,PropertyInfo info) {
        switch (position) {
            case 0:
                // These strings, not the field names, become the element names on the wire, so
                // renaming a field leaves the request unchanged.
                info.name="fileName";
                info.type=PropertyInfo.STRING_CLASS;
                break;

            case 1:
                info.name="fileOffset";
                info.type=PropertyInfo.INTEGER_CLASS;
                break;

            case 2:
                info.name="numberOfBytes";
                info.type=PropertyInfo.INTEGER_CLASS;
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
                // Returned boxed as an Integer, matching the INTEGER_CLASS type declared in
                // getPropertyInfo.
                return fileOffset;

            case 2:
                return numberOfBytes;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int position, Object value) {
        switch(position) {
            case 0:
                fileName=(value==null)?null:value.toString();
                break;

            case 1:
                // Expects decimal text, so "512" gives 512. Null or non-numeric text throws
                // NumberFormatException, and a non-String value throws ClassCastException;
                // position 2 behaves the same.
                fileOffset=Integer.parseInt((String)value);
                break;

            case 2:
                numberOfBytes=Integer.parseInt((String)value);
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        return 3;
    }
}
