/*
 * Receives the key of a setting that SettingsStore has just stored.
 */
package app.discovery;

public interface SettingChangeListener {
    void onSettingChanged(SettingChangedEvent settingChangedEvent);
}
