package app.resources2;

import app.signature.Dispatcher;

/**
 * Turns a SharedStorageChangedEvent into an onValueChanged call; each listener must implement
 * SharedStorageListener or the cast fails.
 */
public class SharedStorageEventDispatcher extends Dispatcher {
    @Override
    public void dispatch(Object listener, Object event) {
        SharedStorageListener sharedStorageListener = (SharedStorageListener) listener;
        SharedStorageChangedEvent args = (SharedStorageChangedEvent) event;
        sharedStorageListener.onValueChanged(args.key, args.oldValue, args.newValue);
    }
}
