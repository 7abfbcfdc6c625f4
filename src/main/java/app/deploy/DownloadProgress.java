/*
 * Holds a mutable snapshot of download progress that the retrieval step copies, edits and
 * republishes to listeners. Each boxed counter stays null until a step sets it, so callers test it
 * before doing arithmetic.
 */
package app.deploy;

public class DownloadProgress {
    public String name;
    public Integer remainingCount;
    public Integer completedCount;
    public Long transferredBytes;
    public Long totalBytes;
    public Long currentFileBytes;
    public Long currentFileTransferred;
    public String currentFileName = null;


    public DownloadProgress(String name) {
        this.name = name;
    }


    @Override
    public DownloadProgress clone() {
        DownloadProgress obj = new DownloadProgress(this.name);
        obj.transferredBytes = this.transferredBytes;
        obj.completedCount = this.completedCount;
        obj.currentFileTransferred = this.currentFileTransferred;
        obj.currentFileBytes = this.currentFileBytes;
        obj.totalBytes = this.totalBytes;
        obj.remainingCount = this.remainingCount;
        obj.currentFileName = this.currentFileName;
        return obj;
    }
}
