/*
 * Wraps the app's default SharedPreferences behind one lazily created shared instance, reading and
 * writing typed values by key and telling registered listeners about each write. Keys applied from
 * the server by applyServerSettings are recorded in lockedKeys, and setters skip locked keys
 * unless setBoolean is told to override. The lock set is cleared by a new server apply or a change
 * of LastDiscoveryService. Getters rewrite a string-stored value as the requested type, and
 * FeatureFlags reads single flags through the same instance.
 */
package app.discovery;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.dialog.BaseApplication;
import app.devicesettings.DeviceSetting;
import app.logging.FileLogger;
import app.resources3.PreferenceApplier;
import app.signature.Dispatcher;
import app.signature.RetryPolicy;
import app.signature.RetryState;

import app.util.AppFiles;

import java.util.HashSet;
import java.util.Set;

public class SettingsStore {
    public static SettingsStore instance;
    public ListenerNotifier listeners = new ListenerNotifier();
    /**
     * Keys set from the server. setString and setLong ignore writes to them, and setBoolean does
     * too unless overrideLocked is true.
     */
    public Set<String> lockedKeys = new HashSet();
    /**
     * When set, applyServerSettings offers each server value to it first and takes only the auto
     * log out pair from the server.
     */
    public PreferenceApplier listener = null;
    public SharedPreferences preferences;

    public static SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    /**
     * Resolved on first use, so BaseApplication.appContext must be set before any read or write.
     */
    public final SharedPreferences getPreferences() {
        if (this.preferences == null) {
            this.preferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext);
        }
        return this.preferences;
    }

    public final void notifySettingChanged(String key) {
        // A change of LastDiscoveryService clears every server lock, making those keys writable
        // again. Callers invoke this after their commit, so listeners see the stored value.
        if (key.equals("LastDiscoveryService")) {
            this.lockedKeys.clear();
        }
        if (this.listeners.hasListeners()) {
            SettingChangedEvent e = new SettingChangedEvent(this, key);
            this.listeners.dispatch(e);
        }
    }

    public void setListener(PreferenceApplier pa) {
        this.listener = pa;
    }

    /**
     * An absent key reads as an empty string, so absent and empty look alike here. A key stored as
     * another type throws ClassCastException.
     */
    public String getString(String str) {
        AppFiles.checkNotNull(str, "name");
        return getPreferences().getString(str, "");
    }

    public void setString(String str, String value) {
        if (!this.lockedKeys.contains(str)) {
            // A null default tells an absent key from an empty one. Only a real change commits and
            // notifies. Storing null removes the key.
            // A key holding another type reads as absent, so the string value replaces it.
            String existingValue;
            try {
                existingValue = getPreferences().getString(str, null);
            } catch (ClassCastException e) {
                existingValue = null;
            }
            if ((existingValue == null && value != null) || (existingValue != null && !existingValue.equals(value))) {
                SharedPreferences.Editor editor = getPreferences().edit();
                if (value == null) {
                    editor.remove(str);
                } else {
                    editor.putString(str, value);
                }
                // commit writes synchronously, before listeners are told.
                editor.commit();
                notifySettingChanged(str);
            }
        }
    }

    /**
     * Stores defaultValue as the new value. Unlike setString, it always commits and notifies, even
     * when the value is unchanged, and first removes a value stored under another type.
     */
    public void setLong(String str, long defaultValue) {
        if (!this.lockedKeys.contains(str)) {
            try {
                getPreferences().getLong(str, 0);
            } catch (ClassCastException e) {
                SharedPreferences.Editor editor = getPreferences().edit();
                editor.remove(str);
                editor.commit();
            }
            SharedPreferences.Editor editor2 = getPreferences().edit();
            editor2.putLong(str, defaultValue);
            editor2.commit();
            notifySettingChanged(str);
        }
    }

    /**
     * A string-stored value is parsed (anything but "true", ignoring case, gives false) and stored
     * back as a boolean. This call still returns defaultValue, and later calls read the stored
     * boolean. If the value is not a string either, getString throws, the editor holds no change
     * and defaultValue is returned.
     */
    public boolean getBoolean(String str, boolean defaultValue) {
        AppFiles.checkNotNull(str, "name");
        try {
            return getPreferences().getBoolean(str, defaultValue);
        } catch (ClassCastException e) {
            SharedPreferences.Editor editor = getPreferences().edit();
            try {
                String stringValue = getPreferences().getString(str, Boolean.toString(defaultValue));
                editor.remove(str);
                editor.putBoolean(str, Boolean.parseBoolean(stringValue));
                return defaultValue;
            } catch (Exception e2) {
                return defaultValue;
            } finally {
                editor.commit();
            }
        }
    }

    /**
     * overrideLocked lets a caller write a server-locked key. Like setLong, it always commits and
     * notifies.
     */
    public void setBoolean(String str, boolean defaultValue, boolean overrideLocked) {
        if (overrideLocked || !this.lockedKeys.contains(str)) {
            try {
                getPreferences().getBoolean(str, false);
            } catch (ClassCastException e) {
                SharedPreferences.Editor editor = getPreferences().edit();
                editor.remove(str);
                editor.commit();
            }
            SharedPreferences.Editor editor2 = getPreferences().edit();
            editor2.putBoolean(str, defaultValue);
            editor2.commit();
            notifySettingChanged(str);
        }
    }

    /**
     * A stored string "42" is rewritten as the int 42, while this call returns defaultValue. If
     * the string doesn't parse, the removal is already queued, so the commit in finally deletes
     * the key and defaultValue is returned.
     */
    public int getInt(String str, int defaultValue) {
        AppFiles.checkNotNull(str, "name");
        try {
            return getPreferences().getInt(str, defaultValue);
        } catch (ClassCastException e) {
            SharedPreferences.Editor editor = getPreferences().edit();
            try {
                String stringValue = getPreferences().getString(str, Integer.toString(defaultValue));
                editor.remove(str);
                editor.putInt(str, Integer.parseInt(stringValue));
                return defaultValue;
            } catch (Exception e2) {
                return defaultValue;
            } finally {
                editor.commit();
            }
        }
    }

    /**
     * Same repair as getInt with long parsing; for example, a stored "abc" is deleted and
     * defaultValue is returned.
     */
    public long getLong(String str, long defaultValue) {
        AppFiles.checkNotNull(str, "name");
        try {
            return getPreferences().getLong(str, defaultValue);
        } catch (ClassCastException e) {
            SharedPreferences.Editor editor = getPreferences().edit();
            try {
                String stringValue = getPreferences().getString(str, Long.toString(defaultValue));
                editor.remove(str);
                editor.putLong(str, Long.parseLong(stringValue));
                return defaultValue;
            } catch (Exception e2) {
                return defaultValue;
            } finally {
                editor.commit();
            }
        }
    }

    /**
     * Blocks the calling thread while fetch waits for a network. The RetryState is closed in
     * finally even if fetch throws.
     */
    public void applyServerSettings() {
        DeviceSettingsFetcher fetcher = new DeviceSettingsFetcher();
        RetryState retry = new RetryState(new RetryPolicy("1:10|3:30|6:60", 180));
        fetcher.lastError = null;
        boolean fetched;
        try {
            fetched = fetcher.fetch(retry);
        } finally {
            retry.close();
        }
        // On failure the existing values and locks stay. On success the old locks are dropped and
        // only keys sent this time are locked again, so keys the server stopped sending become
        // writable.
        if (fetched) {
            this.lockedKeys.clear();
            for (DeviceSetting setting : fetcher.services) {
                try {
                    String key = setting.name;

                    // With a listener set, only the auto log out settings are taken from the server
                    if (this.listener != null
                            && !(key.equals("Enable Auto Log Out") || key.equals("Minimum Auto Log Out Period"))) {
                        continue;
                    }

                    String value = setting.value;
                    // The listener may take the value itself; when it returns false, or none is
                    // set, the value is stored as a string. The key is locked either way.
                    if (this.listener == null || !this.listener.applyPreference(key, value, getInstance())) {
                        setString(key, value);
                    }
                    this.lockedKeys.add(key);
                } catch (Exception ex) {
                    FileLogger.logError(ex, "Error in applying server-provisioned config setting, key: "
                            + setting.name + " and value: " + setting.value);
                }
            }
        }
    }

    public static final class FeatureFlags {
        public static boolean isKeepAliveHttps() {
            return getInstance().getBoolean("KeepAliveHttps", false);
        }

        /**
         * Returns null when the key was never stored, so callers can tell an unset flag from
         * false.
         */
        public static Boolean getCrashReportsEnabled() {
            if (!getInstance().getPreferences().contains("CrashReportsEnabled")) {
                return null;
            }
            return getInstance().getBoolean("CrashReportsEnabled", false);
        }
    }

    public class ListenerNotifier extends Dispatcher {
        public ListenerNotifier() {
        }

        @Override
        public void dispatch(Object listener, Object event) {
            // Each listener must be a SettingChangeListener; null entries are skipped.
            SettingChangeListener l = (SettingChangeListener) listener;
            SettingChangedEvent e = (SettingChangedEvent) event;
            if (l != null) {
                l.onSettingChanged(e);
            }
        }
    }
}
