/*
 * Downloads every added or updated manifest file and records delete instructions for removed ones,
 * then writes all the instructions to a text file and hands off to InstructionFileProcessor.
 * accept drives the work: downloadFiles builds the pending queue once, optionally bundling small
 * files into one archive request, and downloadFile fetches each entry. While a file downloads,
 * onProgress receives byte counts and the session's DownloadProgress is republished. The byte
 * counters are shared by these methods and are adjusted whenever files are merged into an archive
 * or split out of one. pendingFiles and currentFile outlive a failed attempt, so a retry resumes
 * the interrupted file and the rest of the queue instead of rebuilding them.
 */
package app.deploy;

import android.util.Log;

import com.renvaro.business.referenceupdate.ArchivesNotSupportedException;
import com.renvaro.business.referenceupdate.DownloadCancelledException;
import com.renvaro.business.referenceupdate.DownloadFailedException;

import java.beans.PropertyChangeEvent;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.dialog.BaseApplication;
import app.resources2.StringIds;
import app.task.requests.CommsScheduler;
import app.logging.FileLogger;
import app.services.logging.LogSeverity;
import app.referencedata.ArchiveEntry;
import app.referencedata.ArchiveType;
import app.referencedata.ManifestItem;
import app.signature.ChangeEvent;
import app.signature.Md5Hasher;
import app.signature.PropertyChangeNotifier;
import app.signature.PropertyChangedDispatcher;
import app.signature.PropertyListener;
import app.util.AppFiles;

public class FileRetrievalTask extends ReferenceUpdateStep implements
        ProgressListener,
        Closeable,
        PropertyChangeNotifier {
    /**
     * Static and set lazily, so every task writes to the same path.
     */
    public static File instructionsFile;
    /**
     * Set by close(), which acts only on its first call.
     */
    public boolean cancelled = false;
    public List<ManifestItem> files;
    /**
     * Holds the delete instructions added while the queue is built, then each finished download in
     * completion order; writeInstructions writes them in list order.
     */
    public ArrayList<ReferenceOperation> instructions = new ArrayList<>();

    // For state retention when continuing from a previous attempt
    public LinkedList<ManifestItem> pendingFiles;
    /**
     * Not cleared after a successful fetch. If a fetch throws, this is the only reference to the
     * removed queue entry, and the resume branch refetches it.
     */
    public ManifestItem currentFile;
    /**
     * Set to the in-flight download and nulled once it is added to instructions. In accept's error
     * handlers, a non-null value identifies the item that failed.
     */
    public FileDownload currentOperation;

    public PropertyChangedDispatcher listeners = new PropertyChangedDispatcher();
    /**
     * Created on first use in verifyChecksum and reused after that.
     */
    public Md5Hasher digest;
    public ReferenceUpdater session;      // Kept between attempts so a failed download can continue
    /**
     * Sum of transportSize over every manifest item, delete entries included. It is adjusted when
     * files are bundled into an archive or split out of one.
     */
    public int totalBytes;
    public int remainingBytes;
    /**
     * The two per-file counters are reset for each queue entry in downloadFiles and moved by
     * onProgress.
     */
    public int currentRemainingBytes;
    public int currentDownloadedBytes;
    /**
     * Cumulative bytes across all files, reported by onStatus as transferredBytes.
     */
    public int downloadedBytes;

    public static File getInstructionsFile() {
        if (instructionsFile == null) {
            instructionsFile = new File(ReferenceUpdater.downloadDirectory(), "Instructions.txt");
        }
        return instructionsFile;
    }

    /**
     * Sums transportSize over every item; for example, items of 100, 200 and 0 bytes set both
     * totalBytes and remainingBytes to 300.
     */
    public FileRetrievalTask(List<ManifestItem> files) {
        this.files = files;
        for (ManifestItem file : files) {
            totalBytes += file.transportSize;
        }
        remainingBytes = totalBytes;
    }

    /**
     * When there are no bytes at all, returns the completion text. Otherwise returns the current
     * file's percentage as currentDownloadedBytes*100/transportSize; for example, 50 of 200 bytes
     * gives 25. The long cast keeps bytes*100 from overflowing an int. A missing current file or a
     * transportSize of 0 yields 0 instead of a division by zero.
     */
    @Override
    public String getName() {
        ManifestItem item = currentFile;
        int fileRemainingBytes = item == null ? -1 : item.transportSize;
        if (totalBytes == 0) {
            return BaseApplication.appContext.getString(StringIds.business_downloading_complete);
        }
        return fileRemainingBytes <= 0 ? String.format(BaseApplication.appContext.getString(StringIds.business_downloading), 0) : String.format(BaseApplication.appContext.getString(StringIds.business_downloading), (long) currentDownloadedBytes * 100 / fileRemainingBytes);
    }

    @Override
    public void removeListener(PropertyListener listener) {
        listeners.listeners.remove(listener);
    }

    @Override
    public void addListener(PropertyListener listener) {
        listeners.listeners.add(listener);
    }

    /**
     * Cancels at most once. It marks the running download closed, which downloadFile checks after
     * fetch returns and turns into DownloadCancelledException.
     */
    @Override
    public void close() {
        if (!cancelled) {
            FileDownload download = currentOperation;
            if (download != null && !download.closed) {
                download.closed = true;
            }
            cancelled = true;
        }
    }

    /**
     * Overwrites the instructions file with every operation in list order, flushing after each one
     * and closing any operation that is Closeable. Failures are rethrown unwrapped, so accept's
     * handlers see the original exception type.
     */
    public final void writeInstructions() {
        try {
            FileWriter writer = null;
            try {
                // Write out the deployment instructions
                writer = new FileWriter(getInstructionsFile());
                for (ReferenceOperation instruction : instructions) {
                    instruction.write(writer);
                    writer.flush();
                    if (instruction instanceof Closeable) {
                        ((Closeable) instruction).close();
                    }
                }
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The first call, when pendingFiles is null, builds the queue. A later call after a retryable
     * failure reuses that queue and first refetches the interrupted file.
     */
    public final void downloadFiles() {
        if (pendingFiles == null) {
            pendingFiles = new LinkedList<>();
            for (ManifestItem manifestItem : files) {
                // Delete items are never downloaded; they become text instructions chosen by file
                // type. A binary or unrecognised type aborts the whole step with
                // IllegalArgumentException.
                switch (manifestItem.action) {
                    case Delete: {
                        if (manifestItem.getFileType() == ArchiveType.Binary) {
                            throw new IllegalArgumentException("Cannot create FileDeletion: Binary FileType is not supported");
                        }
                        TextOperation deletion;
                        if (manifestItem.getFileType() == ArchiveType.Database) {
                            deletion = new DeleteFileInstruction(manifestItem, this);
                        } else if (manifestItem.getFileType() == ArchiveType.Resource) {
                            deletion = new DeleteCommandWriter(manifestItem, this);
                        } else if (manifestItem.getFileType() == ArchiveType.LaunchWidget) {
                            deletion = new DeleteOperation(manifestItem, this);
                        } else {
                            throw new IllegalArgumentException(String.format("Cannot create FileDeletion: unknown FileType '%s'",
                                    manifestItem.getFileType().name()));
                        }
                        instructions.add(deletion);
                        break;
                    }
                    case Add:
                    case Update:
                        pendingFiles.add(manifestItem);
                        break;
                }
            }

            // Review the pending files - small files can be combined into an archive to reduce round trips
            if (ReferenceFileManager.discoveryComplete) {
                List<ManifestItem> viableFiles = pendingFiles;
                ArchiveEntry archive = new ArchiveEntry("archive.zip");
                for (Iterator<ManifestItem> entry = viableFiles.iterator(); entry.hasNext(); ) {
                    ManifestItem file = entry.next();
                    // Files under 131072 bytes that are not already archives move into the
                    // archive. Removing them through the iterator avoids a
                    // ConcurrentModificationException.
                    if (!(file instanceof ArchiveEntry) && file.getFileSize() < 131072) {
                        archive.items.add(file);
                        entry.remove();
                    }
                }

                if (archive.items.size() > 0) {
                    // Placed at the head of the queue so the archive is fetched first.
                    pendingFiles.add(0, archive);

                    // Swap out the downloading accounting for individual files to the archive
                    try {
                        // Ask for the manifest
                        ArchiveDownloadTask download = (ArchiveDownloadTask) FileDownload.create(archive, this);
                        // Asks for the archive's manifest to learn its real transport size, then
                        // swaps the members' sizes for it in both totals. Example: members of
                        // 10000 and 20000 bytes with a 25000-byte archive turn a 100000 total into
                        // 95000. If this request throws, the error is only logged and the totals
                        // keep the member sizes.
                        ManifestItem realArchive = download.requestManifest();
                        // Swap out the total
                        for (ManifestItem item : archive.items) {
                            totalBytes -= item.transportSize;
                        }

                        totalBytes += realArchive.transportSize;

                        // And the remaining count
                        for (ManifestItem item : archive.items) {
                            remainingBytes -= item.transportSize;
                        }
                        remainingBytes += realArchive.transportSize;

                    } catch (Exception e) {
                        FileLogger.log(null, LogSeverity.Error, e.getMessage(), null);
                    }
                    FileLogger.log("ReferenceUpdate.RetrievalState", LogSeverity.Information, new StringBuilder().append("Consolidated ").append(archive.items.size()).append(" requests into one archive request").toString(), null);
                }
                FileLogger.log("ReferenceUpdate.RetrievalState", LogSeverity.Information, new StringBuilder().append("Post-archive attempt, ").append(pendingFiles.size()).append(" items remain").toString(), null);
            }

            // Publishes the queue length as remainingCount. As elsewhere in this class, it
            // replaces session.currentResult with an edited copy and dispatches a change event.
            DownloadProgress result = session.currentResultCopy();
            result.remainingCount = pendingFiles.size();
            session.currentResult = result;
            session.dispatcher.dispatch(new ChangeEvent<>(session, result));

        } else {
            Log.v("Fieldline.ReferenceUpdate.RetrievalState", "Reference Update :: Continuing from a previously failed download");
            // Resumes the entry that was taken off the queue but never finished.
            if (currentFile != null) {
                downloadFile(currentFile);
            }
        }

        // Flags batch activity on the scheduler for the whole loop; the finally block clears the
        // flag even when a download throws.
        CommsScheduler.Instance.setBatchActivity(this, true);
        try {
            while (pendingFiles.peek() != null) {
                // Each entry is removed before it is fetched, so on failure it survives only in
                // currentFile.
                currentFile = pendingFiles.poll();
                currentDownloadedBytes = 0;
                currentRemainingBytes = currentFile.getFileSize();
                downloadFile(currentFile);
            }
        } finally {
            CommsScheduler.Instance.setBatchActivity(this, false);
        }
    }

    /**
     * Fetches one item, marks it Downloaded, increments completedCount and appends the download to
     * instructions. If close() marked the download closed, it throws DownloadCancelledException
     * instead.
     */
    public final void downloadFile(ManifestItem file) {
        try {
            // Update the status of the downloading file

            DownloadProgress result = session.currentResultCopy();
            // Setting completedCount to 0 before the first file lets listeners see the count
            // start.
            if (result.completedCount == null) {
                // Semaphore before the first file is downloaded.
                result.completedCount = 0;
                session.currentResult = result;
                session.dispatcher.dispatch(new ChangeEvent<>(session, result));
            }

            ReferenceFileManager manager = session.manager;
            manager.updateItemStatus(file, FileStatus.Downloading);

            currentOperation = FileDownload.create(file, this);
            // This task listens only for the duration of the fetch; the finally block unregisters
            // it even when fetch throws.
            currentOperation.progressListeners.listeners.add(this);
            try {
                currentOperation.fetch();
            } catch (ArchivesNotSupportedException notSupported) {
                // When the server refuses archives, splitArchive queues the members individually,
                // and the code below still runs for this operation.
                splitArchive();
            } finally {
                currentOperation.progressListeners.listeners.remove(this);
            }
            if (!currentOperation.closed) {
                manager = session.manager;
                manager.updateItemStatus(file, FileStatus.Downloaded);
                // Increment the completed file count
                result = session.currentResultCopy();
                result.completedCount = result.completedCount + 1;
                session.currentResult = result;
                session.dispatcher.dispatch(new ChangeEvent<>(session, result));

                // Add the operation to the list
                instructions.add(currentOperation);
                currentOperation = null;
            } else {
                throw new DownloadCancelledException();
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Appends the refused archive's members to the end of the queue. It swaps the archive's
     * transport size for archive.totalSize() in the published progress and in the local counters;
     * for example, a 25000-byte archive with a totalSize of 40000 raises totalBytes from 95000 to
     * 110000.
     */
    public final void splitArchive() {
        // The current operation holds an archive; queue its component files so they can be downloaded individually.
        ReferenceFileManager.discoveryComplete = false;
        ArchiveDownloadTask currentArchiveOperation = (ArchiveDownloadTask) currentOperation;
        ArchiveEntry archive = (ArchiveEntry) currentArchiveOperation.item;
        for (ManifestItem item : archive.items) {
            pendingFiles.add(item);
        }

        // Swap to a manifest-oriented view
        DownloadProgress result = session.currentResultCopy();
        // completedCount drops by one to offset the increment downloadFile makes after this
        // returns. remainingCount drops the archive and adds one per member; for example, 3
        // remaining with 4 members gives 6.
        if (result.completedCount != null) {
            result.completedCount = result.completedCount - 1;
        }
        if (result.remainingCount != null) {
            result.remainingCount = result.remainingCount - 1;
        }
        if (result.remainingCount != null) {
            result.remainingCount = archive.items.size() + result.remainingCount;
        }
        if (result.totalBytes != null) {
            result.totalBytes = result.totalBytes - archive.transportSize;
        }
        if (result.totalBytes != null) {
            result.totalBytes = result.totalBytes + archive.totalSize();
        }
        if (result.transferredBytes != null) {
            result.transferredBytes = result.transferredBytes - archive.transportSize;
        }
        if (result.transferredBytes != null) {
            result.transferredBytes = result.transferredBytes + archive.totalSize();
        }
        session.currentResult = result;
        session.dispatcher.dispatch(new ChangeEvent<>(session, result));

        totalBytes -= archive.transportSize;
        totalBytes += archive.totalSize();

        remainingBytes -= archive.transportSize;
        remainingBytes += archive.totalSize();

    }

    /**
     * Fills a progress record with the overall byte totals and the current file's name, size and
     * bytes so far. With no current file, the name is null and the size is -1.
     */
    @Override
    public void onStatus(DownloadProgress status) {
        // Copy the global values in
        status.totalBytes = Long.valueOf(totalBytes);
        status.transferredBytes = Long.valueOf(downloadedBytes);

        // And add data from the current file
        ManifestItem file = currentFile;
        if (file != null) {
            status.currentFileName = file.fileName;
            status.currentFileBytes = Long.valueOf(file.getFileSize());
            status.currentFileTransferred = Long.valueOf(currentDownloadedBytes);
        } else {
            status.currentFileName = null;
            status.currentFileBytes = -1L;
        }
    }

    @Override
    public boolean accept(ReferenceUpdater context) {
        try {
            // The download steps rethrow these checked exceptions without declaring them
            if (false) {
                throw (DownloadFailedException) null;
            }
            if (false) {
                throw (DownloadCancelledException) null;
            }

            // Must be set before downloadFiles, which reads the session's progress, dispatcher and
            // manager.
            session = context;
            // Fetch the items into a directory

            downloadFiles();

            writeInstructions();

            // If successful, move onto instruction file processing
            context.setState(new InstructionFileProcessor(getInstructionsFile()));
        } catch (DownloadFailedException exc) {
            // Return a retryable error state
            if (exc.retryable) {
                // One CommsErrorState is reused per updater, with its nextState pointed at this
                // task. The retry therefore re-enters accept with pendingFiles and currentFile
                // intact and resumes.
                CommsErrorState state = context.errorState;
                if (state == null) {
                    context.errorState = new CommsErrorState(this);
                } else {
                    state.nextState = this;
                }
                context.setState(context.errorState);
            } else {
                // Mark the file status
                if (currentOperation != null) {
                    ReferenceFileManager manager = session.manager;
                    manager.updateItemStatus(currentOperation.getItem(), FileStatus.UpdateFailed);
                }
                context.setState(new FailedResult(BaseApplication.appContext.getString(StringIds.business_failed_to_download_file), exc));
            }
        } catch (DownloadCancelledException e) {
            // Cancellation is logged and moves the updater to CancelledState.
            FileLogger.log("ReferenceUpdate.RetrievalState", LogSeverity.Error, e, null, null);
            context.setState(new CancelledState());
        } catch (Throwable e) {
            // Any other throwable, including the IllegalArgumentException raised for unsupported
            // delete types, marks the in-flight item UpdateFailed.
            FileLogger.log("ReferenceUpdate.RetrievalState", LogSeverity.Error, e, null, null);
            // Mark the file status
            if (currentOperation != null) {
                ReferenceFileManager manager = session.manager;
                manager.updateItemStatus(currentOperation.getItem(), FileStatus.UpdateFailed);
            }
            context.setState(new FailedResult(StringIds.business_error_retrieving_file, e));
        }

        // Always returns true; the outcome is conveyed only through context.setState.
        return true;
    }

    @Override
    public void onProgress(ChangeEvent<Integer> e) {
        // Each callback carries a byte count in e.value, which is applied to the per-file and
        // overall counters. For example, a 4096-byte chunk with 10000 bytes remaining leaves 5904.
        int oldValue = remainingBytes;

        // Track current file progress
        currentRemainingBytes -= e.value;
        currentDownloadedBytes += e.value;

        // And overall progress
        downloadedBytes += e.value;
        remainingBytes -= e.value;

        ReferenceFileManager manager = session.manager;
        // Re-marks the item as Downloading on every chunk.
        manager.updateItemStatus(currentOperation.getItem(), FileStatus.Downloading);

        // Listeners receive a "Description" change carrying the old and new remainingBytes, and
        // only when at least one is registered.
        if (listeners.hasListeners()) {
            PropertyChangeEvent event = new PropertyChangeEvent(this, "Description", oldValue, remainingBytes);
            listeners.dispatch(event);
        }
    }

    /**
     * Hashes the whole stream and compares the result with the expected checksum through
     * AppFiles.compare. Returns true only when that comparison gives 0.
     */
    public boolean verifyChecksum(FileInputStream stream, String expectedChecksum) throws NoSuchAlgorithmException {

        if (digest == null) {
            digest = new Md5Hasher();
        }
        return AppFiles.compare(digest.computeHash(digest.readAll(stream)), expectedChecksum, true) == 0;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

}
