/*
 * Callback for writes made through SharedStorage.setValue.
 */
package app.resources2;

public interface SharedStorageListener {
    void onValueChanged(String key, String oldValue, String newValue);
}
