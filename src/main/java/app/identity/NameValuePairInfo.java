/*
 * Describes a NameValuePair array field whose element name and namespace are supplied through the
 * constructor for each use. The array class NameValuePairArray, the item class, and the item
 * element name and namespace are fixed, so the same item settings serve under whatever field name
 * and namespace a response gives.
 */
package app.identity;

import app.services.trust.SoapArrayInfo;
import app.services.trust.SoapArrayType;

public class NameValuePairInfo extends SoapArrayInfo<NameValuePair> {
    public final String name;
    public final String namespace;

    public NameValuePairInfo(String name, String namespace) {
        this.name = name;
        this.namespace = namespace;
    }

    @Override
    public String getNamespace() {
        return this.namespace;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Class<? extends SoapArrayType<NameValuePair>> getArrayType() {
        return NameValuePairArray.class;
    }

    @Override
    public Class<NameValuePair> getItemType() {
        return NameValuePair.class;
    }

    @Override
    public String getItemName() {
        return "NameValuePair";
    }

    @Override
    public String getItemNamespace() {
        return "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
    }
}
