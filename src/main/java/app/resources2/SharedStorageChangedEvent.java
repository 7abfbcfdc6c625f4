/*
 * Event carrying a shared-storage key with its values before and after a write.
 */
package app.resources2;

import java.util.EventObject;

public class SharedStorageChangedEvent extends EventObject {

    public String key;
    /**
     * Null when no account was signed in or the key had no stored value.
     */
    public String oldValue;
    public String newValue;

    public SharedStorageChangedEvent(Object source, String key, String oldValue, String newValue) {
        super(source);
        this.key = key;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

}
