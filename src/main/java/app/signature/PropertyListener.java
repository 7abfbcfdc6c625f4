/*
 * The callback that a PropertyChangedDispatcher calls with each PropertyChangeEvent.
 */
package app.signature;

import java.beans.PropertyChangeEvent;

public interface PropertyListener {
    void onPropertyChanged(PropertyChangeEvent propertyChangeEvent);
}
