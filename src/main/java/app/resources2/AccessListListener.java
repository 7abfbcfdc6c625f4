/*
 * Callback interface receiving a list of Permission objects, as AccessListAdapter delivers it.
 */
package app.resources2;

import app.identity.Permission;

import java.util.List;

public interface AccessListListener
{
    void onPermissions(List<Permission> permissions);
}
