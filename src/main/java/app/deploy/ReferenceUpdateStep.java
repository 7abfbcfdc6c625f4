/*
 * Abstract update step whose subclasses accept a ReferenceUpdater and supply a name.
 */
package app.deploy;

public abstract class ReferenceUpdateStep {
    public abstract boolean accept(ReferenceUpdater updater);
    abstract public String getName();
    /**
     * Does nothing by default, so subclasses override it only when they need status updates.
     */
    public void onStatus(DownloadProgress status) {
    }
}
