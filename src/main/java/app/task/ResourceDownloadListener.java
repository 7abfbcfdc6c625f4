/*
 * Callback receiving a cancelable change event carrying a FormMarker.
 */
package app.task;

import app.form.model.FormMarker;
import app.signature.CancelableChangeEvent;

public interface ResourceDownloadListener {
    public void onDownloadResult(CancelableChangeEvent<FormMarker> event);
}
