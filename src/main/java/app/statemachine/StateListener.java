/*
 * Callback interface notified with a plain EventObject when a state changes.
 */
package app.statemachine;

import java.util.EventObject;

public interface StateListener {
    void onStateChanged(EventObject event);
}
