package app.task;

import app.form.model.FormMarker;
import app.signature.CollectionChangeEvent;

/**
 * Receives download results as a collection change of form markers.
 */
public interface ResourceDownloadListener {
    public void onDownloadResult(CollectionChangeEvent<FormMarker> event);
}
