/*
 * Carries the key of a stored setting, with the SettingsStore instance as its source.
 */
package app.discovery;

import java.util.EventObject;

public class SettingChangedEvent extends EventObject {
    public String key;

    public SettingChangedEvent(Object source, String key) {
        super(source);
        this.key = key;
    }
}
