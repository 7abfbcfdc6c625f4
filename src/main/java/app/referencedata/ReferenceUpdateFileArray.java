/*
 * Serializes a list of ReferenceUpdateFile entries as an ArrayOfReferenceUpdateFile container. The
 * client builds it from the caller's list of files on the device, and it reports the element
 * class, element name and namespace to the array base class.
 */
package app.referencedata;

import app.services.trust.SoapComplexType;
import app.services.trust.SoapArrayType;

import java.util.List;

public class ReferenceUpdateFileArray extends SoapArrayType<ReferenceUpdateFile> implements List<ReferenceUpdateFile> {
    public ReferenceUpdateFileArray() {
        // Unlike ManifestItemArray, only the container name is passed here, with no namespace.
        super("ArrayOfReferenceUpdateFile");
    }

    @Override
    public Class<? extends SoapComplexType> getItemType() {
        return ReferenceUpdateFile.class;
    }

    /**
     * Used by the client to wrap the caller's list of files on the device; the list is handed to
     * the base class together with the container name.
     */
    public ReferenceUpdateFileArray(List<ReferenceUpdateFile> fileList) {
        super("ArrayOfReferenceUpdateFile", fileList);
    }

    @Override
    public String getItemName() {
        return "ReferenceUpdateFile";
    }

    @Override
    public String getNamespace() {
        return "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
    }
}
