/*
 * Casts each listener to ResourceDownloadListener and each event to a raw CancelableChangeEvent,
 * then calls onDownloadResult.
 */
package app.task;

import app.signature.CancelableChangeEvent;
import app.signature.Dispatcher;

public class ResourceDownloadListenerDispatcher extends Dispatcher {

    @Override
    public void dispatch(Object listener, Object event) {
        ((ResourceDownloadListener)listener).onDownloadResult((CancelableChangeEvent)event);
    }
}
