/*
 * Tracks one named resource's download status, starting NotDownloaded with lastUsed set at
 * construction.
 */
package app.task;

import java.util.Date;

public class TaskResource {
    public String name;
    public DownloadStatus status;
    public Date lastUsed;

    public TaskResource(String name) {
        this.name = name;
        this.status = DownloadStatus.NotDownloaded;
        this.lastUsed = new Date();
    }
}
