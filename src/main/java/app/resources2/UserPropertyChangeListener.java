/*
 * Callback receiving a property's name along with its previous and new values.
 */
package app.resources2;

public interface UserPropertyChangeListener
{
    void onChange(String name, String oldValue, String newValue);
}
