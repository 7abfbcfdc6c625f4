/*
 * Describes a Permission array field whose element name and namespace come from the constructor.
 * The array class PermissionArray, the item class, and the item element name and namespace are
 * fixed. These item settings repeat those in PermissionArray and Permission, so a change to one
 * must be made in all three.
 */
package app.identity;

import app.services.trust.SoapArrayInfo;
import app.services.trust.SoapArrayType;

public class PermissionInfo extends SoapArrayInfo<Permission> {
    public final String name;
    public final String namespace;

    public PermissionInfo(String name, String namespace) {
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
    public Class<? extends SoapArrayType<Permission>> getArrayType() {
        return PermissionArray.class;
    }

    @Override
    public Class<Permission> getItemType() {
        return Permission.class;
    }

    @Override
    public String getItemName() {
        return "Permission";
    }

    @Override
    public String getItemNamespace() {
        return "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
    }
}
