/*
 * Describes a reference-data file already held on the device as a SOAP complex type with three
 * wire properties, FileName, FileType and Version. These are read and written by index in the same
 * order by getProperty, setProperty and getPropertyInfo. The file type travels as its enum
 * constant name. The local File field is not among the properties, so it is never serialized and
 * stays null on objects built from a reply.
 */
package app.referencedata;

import app.services.trust.SoapComplexType;
import org.ksoap2.serialization.PropertyInfo;

import java.io.File;
import java.util.Hashtable;

public class ReferenceUpdateFile extends SoapComplexType {
    public String fileName;
    public ArchiveType fileType;
    public String version;
    /**
     * Local-only; it has no property index, so it is neither sent nor filled from a reply.
     */
    public File file;

    public ReferenceUpdateFile() {
        super("http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData", "ReferenceUpdateFile");
    }

    /**
     * Get data in this object.
     */
    @Override
    public Object getProperty(int i) {
        switch (i) {
            case 0: return fileName;
            // Sent as the enum constant's name; null stays null.
            case 1: return fileType != null ? fileType.name() : null;
            case 2: return version;
            default: throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Populate data in this object.
     */
    @Override
    public void setProperty(int i, Object value) {
        switch (i) {
            case 0: fileName = value != null ? value.toString() : null; break;
            // valueOf throws IllegalArgumentException for a name that is not an ArchiveType
            // constant.
            case 1: fileType = value != null ? ArchiveType.valueOf(value.toString()) : null; break;
            case 2: version = value != null ? value.toString() : null; break;
            default: throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        // Counts only fileName, fileType and version, which keeps the file field out of
        // serialization.
        return 3;
    }

    /**
     * Describe the property at the given index.
     */
    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (i) {
            case 0:
                propertyInfo.name = "FileName";
                propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case 1:
                propertyInfo.name = "FileType";
                propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case 2:
                propertyInfo.name = "Version";
                propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            default: throw new IndexOutOfBoundsException();
        }
    }
}
