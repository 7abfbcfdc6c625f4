/*
 * Builds Permission objects from an action string and a resource string. Two shared constants
 * cover administering the system and accessing all forms. formPermission gives per-form access,
 * with a resource built from "Form-" and the form name.
 */
package app.resources2;

import app.identity.Permission;
import app.util.AppFiles;

public final class AccessPermissions
{
    public static final Permission administerPermission = createPermission("Administer", "System");

    public static final Permission accessAllForms = createPermission("Access", "AllForms");

    public static Permission formPermission(String formName)
    {
        return createPermission("Access", AppFiles.concat("Form-", formName));
    }

    public static Permission createPermission(String action, String resource)
    {
        Permission permission = new Permission();
        permission.action = action;
        permission.resource = resource;
        return permission;
    }
}
