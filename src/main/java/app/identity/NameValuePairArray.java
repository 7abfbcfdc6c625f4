/*
 * Describes the array wrapper of NameValuePair items, giving the base class the wrapper name, its
 * namespace, and the element name and class each item is read as.
 */
package app.identity;

import app.services.trust.SoapArrayType;
import app.services.trust.SoapComplexType;

public class NameValuePairArray extends SoapArrayType<NameValuePair> {
    public NameValuePairArray() {
        super("ArrayOfNameValuePair");
    }

    @Override
    public String getNamespace() {
        return "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
    }

    @Override
    public String getItemName() {
        return "NameValuePair";
    }

    @Override
    public Class<? extends SoapComplexType> getItemType() {
        return NameValuePair.class;
    }
}
