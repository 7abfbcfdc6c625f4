/*
 * Callback interface for progress events delivered as plain EventObject instances.
 */
package app.statemachine;

import java.util.EventObject;

public interface ProgressListener {
    void onProgress(EventObject event);
}
