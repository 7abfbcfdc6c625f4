/*
 * Download states of a task resource; constructor numbers are not stored.
 */
package app.task;

public enum DownloadStatus {
    NotDownloaded(0),
    Downloading(1),
    Downloaded(2);

    private DownloadStatus(int value) {
    }
}
