/*
 * Stores string values per signed-in account in SettingsStore, under keys of the form
 * "SharedStorage_<account name>_<key>". Every write notifies SharedStorageListener objects through
 * the dispatcher.
 */
package app.resources2;

import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.discovery.SettingsStore;

public enum SharedStorage {
    Instance;

    public SharedStorageEventDispatcher storage;

    SharedStorage() {
        storage = new SharedStorageEventDispatcher();
    }

    /**
     * With no credentials nothing is stored and oldValue is null, yet listeners are still notified
     * with the new value.
     */
    public void setValue(String key, String value) {
        AccountCredentials credentials = CredentialsManager.instance.credentials;
        String oldValue = (credentials == null) ? null : SettingsStore
                .getInstance().getString("SharedStorage_"
                        + credentials.account.name + "_" + key);

        if (credentials != null) {
            SettingsStore.getInstance().setString(
                    "SharedStorage_" + credentials.account.name + "_"
                            + key, value);
        }

        if (storage.hasListeners()) {
            SharedStorageChangedEvent args = new SharedStorageChangedEvent(this, key,
                    oldValue, value);
            storage.dispatch(args);
        }
    }
}
