/*
 * Describes the array wrapper of Permission items, giving the base class the wrapper name, its
 * namespace, and the element name and class of each item.
 */
package app.identity;

import app.services.trust.SoapArrayType;
import app.services.trust.SoapComplexType;

public class PermissionArray extends SoapArrayType<Permission> {
    public PermissionArray() {
        super("ArrayOfPermission");
    }

    @Override
    public String getNamespace() {
        return "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
    }

    @Override
    public String getItemName() {
        return "Permission";
    }

    @Override
    public Class<? extends SoapComplexType> getItemType() {
        return Permission.class;
    }
}
