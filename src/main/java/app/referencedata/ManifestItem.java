/*
 * Describes one file entry in a reference-data manifest as a SOAP complex type that the ksoap2
 * serializer reads and writes by property index. getPropertyInfo gives the wire element name and
 * type for each index, getProperty supplies the value to send, and setProperty stores a parsed
 * value. All three methods must use the same index order, and getPropertyCount must equal the
 * number of indices. That index order differs from the order in which the fields are declared. The
 * two enum fields travel as their constant names, not as enum objects.
 */
package app.referencedata;

import app.services.trust.SoapComplexType;
import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class ManifestItem extends SoapComplexType {
    public String checksum;
    public String fileName;
    public int fileSize;
    public ArchiveType fileType;
    public boolean isCompressed;
    public int transportSize;
    public String name;
    public String version;

    /**
     * Listed last among the fields but serialized first, as index 0 (Action).
     */
    public UpdateAction action;

    public ManifestItem() {
        // The type is registered under the data-contract namespace, the same namespace that each
        // property element uses in getPropertyInfo.
        super("http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData", "ManifestItem");
    }

    /**
     * Get data in this object.
     */
    @Override
    public Object getProperty(int i) {
        // Index order is 0 Action, 1 Checksum, 2 FileName, 3 FileSize, 4 FileType, 5 IsCompressed,
        // 6 TransportSize, 7 Name, 8 Version, matching getPropertyInfo.
        switch (i) {
            // Enums go out as their constant name, so a null action is sent as a null string
            // rather than failing.
            case 0: return action != null ? action.name() : null;
            case 1: return checksum;
            case 2: return fileName;
            case 3: return fileSize;
            case 4: return fileType != null ? fileType.name() : null;
            case 5: return isCompressed;
            case 6: return transportSize;
            case 7: return name;
            case 8: return version;
            default: throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Populate data in this object.
     */
    @Override
    public void setProperty(int i, Object value) {
        switch (i) {
            // Rebuilds the enum from its name, so an unknown name makes valueOf throw
            // IllegalArgumentException.
            case 0: action = value != null ? UpdateAction.valueOf(value.toString()) : null; break;
            case 1: checksum = value != null ? value.toString() : null; break;
            case 2: fileName = value != null ? value.toString() : null; break;
            // The value must already be an Integer; null leaves the primitive at 0 instead of
            // failing on unboxing.
            case 3: fileSize = value != null ? (Integer)value : 0; break;
            case 4: fileType = value != null ? ArchiveType.valueOf(value.toString()) : null; break;
            // Null becomes false, for the same unboxing reason as the integer fields.
            case 5: isCompressed = value != null ? (Boolean)value : false; break;
            case 6: transportSize = value != null ? (Integer)value : 0; break;
            case 7: name = value != null ? value.toString() : null; break;
            case 8: version = value != null ? value.toString() : null; break;
            default: throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of cases handled in the three index switches; indices 0 to 8 are
        // valid.
        return 9;
    }

    /**
     * Describe the property at the given index.
     */
    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (i) {
            case 0:
                propertyInfo.name = "Action";
                propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
                // Declared as a string because getProperty and setProperty carry the enum as its
                // name.
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case 1:
                propertyInfo.name = "Checksum";
                propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case 2:
                propertyInfo.name = "FileName";
                propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case 3:
                propertyInfo.name = "FileSize";
                propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                break;
            case 4:
                propertyInfo.name = "FileType";
                propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case 5:
                propertyInfo.name = "IsCompressed";
                propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
                propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
                break;
            case 6:
                propertyInfo.name = "TransportSize";
                propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                break;
            case 7:
                propertyInfo.name = "Name";
                propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case 8:
                propertyInfo.name = "Version";
                propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            default: throw new IndexOutOfBoundsException();
        }
    }

    public int getFileSize() {
        return fileSize;
    }

    public ArchiveType getFileType() {
        return fileType;
    }
}
