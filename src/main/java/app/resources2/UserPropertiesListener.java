/*
 * Callback receiving a whole UserProperties object, as UserPropertyAdapter delivers it.
 */
package app.resources2;

public interface UserPropertiesListener
{
    void onUserProperties(UserProperties userProperties);
}
