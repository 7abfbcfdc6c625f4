/*
 * Describes the AddMobileLogData SOAP call as three string properties that ksoap2 reads and writes
 * by index: environment, user and the compressed log bytes. getPropertyInfo, getProperty and
 * setProperty must agree on what each index 0 to 2 means. The byte array is sent as Base64 text
 * and decoded back from text on input, with null standing for no data in both directions.
 */
package app.services.logging;

import android.util.Base64;

import app.util.AppFiles;

import app.services.trust.ServiceRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class AddMobileLogDataRequest
        extends ServiceRequest {

    public String environment;

    public String user;

    public byte[] compressedLogFile;

    public AddMobileLogDataRequest() {
        super("AddMobileLogData");
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of handled cases; index 3 or more throws
        // IndexOutOfBoundsException.
        return (3);
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties,
                  PropertyInfo info) {
        // All three slots are declared as strings, including the binary log, which is why
        // getProperty Base64-encodes it.
        switch (index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "environment";
                break;

            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "user";
                break;

            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "compressedLogFile";
                break;

            default:
                throw new IndexOutOfBoundsException();

        }
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return this.environment;

            case 1:
                return this.user;

            case 2:
                // DEFAULT encoding adds line breaks, so setProperty must decode with the same
                // flag.
                return this.compressedLogFile == null ? null : Base64.encodeToString(this.compressedLogFile, Base64.DEFAULT);

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                // A value that is not a String throws ClassCastException; null is stored as is.
                this.environment = (String) value;
                break;

            case 1:
                this.user = (String) value;
                break;

            case 2:
                final String compressedDataString = (String) value;
                // A null or empty string leaves the data null; otherwise it must be valid Base64. A
                // non-String value throws ClassCastException.
                this.compressedLogFile = AppFiles.isNullOrEmpty(compressedDataString)
                        ? null
                        : Base64.decode(compressedDataString, Base64.DEFAULT);
                break;

            default:
                throw new IndexOutOfBoundsException();

        }
    }
}
