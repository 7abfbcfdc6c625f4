/*
 * Pairs an array container type with its ManifestItem element type for registering ManifestItem
 * arrays. The element name and namespace are fixed, and each instance supplies its own container
 * name and namespace.
 */
package app.referencedata;

import app.services.trust.SoapArrayInfo;

public class ManifestItemMapping extends SoapArrayInfo<ManifestItem> {

    /**
     * Static, so every mapping instance reports the same array and item classes whatever name it
     * was built with.
     */
    public static final Class<ManifestItemArray> arrayType = ManifestItemArray.class;
    public static final Class<ManifestItem> itemType = ManifestItem.class;

    public String namespace;
    public String name;

    /**
     * The given name and namespace are stored as is and returned by getName and getNamespace.
     */
    public ManifestItemMapping(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getNamespace() {
        return this.namespace;
    }

    @Override
    public Class<ManifestItemArray> getArrayType() {
        return arrayType;
    }

    @Override
    public Class<ManifestItem> getItemType() {
        return itemType;
    }

    @Override
    public String getItemName() {
        return "ManifestItem";
    }

    @Override
    public String getItemNamespace() {
        return "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
    }
}
