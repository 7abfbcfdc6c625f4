/*
 * Serializes a list of ManifestItem elements as an ArrayOfManifestItem container whose element
 * type and name it reports to the shared array base class.
 */
package app.referencedata;

import app.services.trust.SoapComplexType;
import app.services.trust.SoapArrayType;

public class ManifestItemArray extends SoapArrayType<ManifestItem> {
    public ManifestItemArray() {
        // The container name sits in the tempuri namespace, while getNamespace reports the
        // data-contract namespace.
        super("http://tempuri.org/", "ArrayOfManifestItem");
    }

    @Override
    public Class<? extends SoapComplexType> getItemType() {
        return ManifestItem.class;
    }

    @Override
    public String getItemName() {
        return "ManifestItem";
    }

    @Override
    public String getNamespace() {
        return "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
    }
}
