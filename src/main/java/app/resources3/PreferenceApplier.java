/*
 * Applies a setting that arrives as text to the SettingsStore, returning true for the two names it
 * recognises and false for all others.
 */
package app.resources3;

import android.content.SharedPreferences;

import app.discovery.SettingsStore;

public class PreferenceApplier {

    public boolean applyPreference(String name, String value, SettingsStore settingsStore)
    {
        if(name.equals("Enable Auto Log Out")) {
            settingsStore.setBoolean(name, Boolean.parseBoolean(value), true);
            return true;
        }
        else if(name.equals("Minimum Auto Log Out Period")) {
            // Parsed before the store is touched, so a non-numeric value throws
            // NumberFormatException and nothing is written.
            int intValue = Integer.parseInt(value);
            try {
                // SharedPreferences throws ClassCastException when the value stored under this key
                // is not an int, which is how a stale type is detected.
                settingsStore.getPreferences().getInt(name, 0);
            } catch (ClassCastException e) {
                // a value of another type is stored under this name; drop it first
                SharedPreferences.Editor editor = settingsStore.getPreferences().edit();
                editor.remove(name);
                editor.commit();
            }
            SharedPreferences.Editor editor = settingsStore.getPreferences().edit();
            editor.putInt(name, intValue);
            editor.commit();
            // Listeners are notified only after the new value has been committed.
            settingsStore.notifySettingChanged(name);
            return true;
        }
        return false;
    }
}
