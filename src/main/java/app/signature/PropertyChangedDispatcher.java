/*
 * Delivers a property-change event to one listener by casting both arguments and calling
 * onPropertyChanged.
 */
package app.signature;

import java.beans.PropertyChangeEvent;

public class PropertyChangedDispatcher extends Dispatcher {
    @Override // app.signature.Dispatcher
    public void dispatch(Object obj, Object obj2) {
        ((PropertyListener) obj).onPropertyChanged((PropertyChangeEvent) obj2);
    }
}
