/*
 * Uploads one task event's payload to the server in blocks, saving its progress to a shared file
 * so that an interrupted upload can resume. The TaskEvent constructor copies the event and calls
 * computeBlockLayout. uploadInBlocks then sends blocks from currentBlockIndex onward through
 * CommsScheduler, calling saveState after each accepted block and handleServiceFaults after a
 * failed one. loadFromFile rebuilds the counters and identifiers that toJson writes, and the saved
 * file is deleted once the position reaches blockCount. The lock field lets cancelUpload reach the
 * request that uploadInBlocks is sending.
 */
package app.task;

import app.dialog.BaseApplication;
import app.logging.FileLogger;
import app.resources2.StringIds;
import app.services.logging.LogSeverity;
import app.signature.JsonUtils;
import app.signature.Uuids;
import app.task.requests.CommsRequest;
import app.task.requests.CommsScheduler;
import app.task.requests.SendEventRequest;
import app.taskqueue.soap.FormatType;
import com.renvaro.services.ServiceFaultException;
import org.json.JSONException;
import org.json.JSONObject;
import org.joda.time.DateTime;
import app.util.AppFiles;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Holds the split of the payload into blocks and the position to resume from; both must fit the
 * data array, since each block's offset is currentBlockIndex times blockSize.
 */
public class TaskEventUploader
    implements
    Closeable
{

    /**
     * Set by close so that a second call does nothing.
     */
    public boolean closed = false;

    /**
     * Number of blocks the payload is split into; zero for an empty payload, in which case
     * uploadInBlocks sends nothing and treats the upload as complete.
     */
    public int blockCount;

    /**
     * Length of every block except the last; computeBlockLayout spreads the bytes evenly, so this
     * can be well below the 32768 limit.
     */
    public int blockSize;

    /**
     * Bytes to send; only the TaskEvent constructor sets this, since toJson does not write it and
     * loadFromFile leaves it null.
     */
    public byte[] data;

    public int bytesToSend;

    public boolean cancelled;

    public boolean completed;

    /**
     * Index of the next block to send; it equals blockCount once the upload is finished and is
     * saved after each accepted block.
     */
    public int currentBlockIndex;

    public UUID eventId;

    public int finalBlockSize;

    public boolean isCompletionEvent;

    public boolean isDataCompressed;

    public FormatType dataFormat;

    /**
     * Guards the upload field, which uploadInBlocks sets and clears while cancelUpload may close
     * it.
     */
    public Object lock = new Object();

    public String messageName;

    /**
     * Whether the last failed request said it could be retried; here it is only recorded and
     * logged.
     */
    public boolean retrying;

    public DateTime sentAt;

    public TaskEvent task;
    
    public UUID localTaskId;

    public UUID taskId;

    /**
     * Error from the last failed request; cleared once handleServiceFaults has dealt with it.
     */
    public Throwable lastException;

    public String userName;

    /**
     * The request now in flight, or null when no upload is running.
     */
    public CommsRequest upload;

    /**
     * Cached location of the saved state; static, so all instances share one file.
     */
    public static File uploadFile;

    public TaskEventUploader()
    {
    }

    /**
     * Rebuilds an uploader from the JSON that toJson writes, using the same keys and date pattern.
     * Missing numeric or boolean keys default to zero or false, and a JSON null MessageName
     * becomes Java null. The payload bytes and the task are not part of the saved form, so they
     * stay unset.
     */
    public static TaskEventUploader loadFromFile(File file)
        throws IOException
    {
        FileLogger.log("TaskEventUploader", LogSeverity.Trace, String.format("Loading task event from file %1$s", file.getAbsolutePath()), null);

        TaskEventUploader result = new TaskEventUploader();

        String fileContents = AppFiles.readText(file);
        JSONObject savedUpload = BaseApplication.objectMapper.readValue(fileContents, JSONObject.class);
        FileLogger.log("TaskEventUploader", LogSeverity.Trace, String.format("File content: %1$s", fileContents), null);

        result.blockCount = savedUpload.optInt("BlockCount", 0);
        result.blockSize = savedUpload.optInt("BlockSize", 0);
        result.bytesToSend = savedUpload.optInt("BytesToSend", 0);
        result.currentBlockIndex = savedUpload.optInt("CurrentBlockIndex", 0);
        result.dataFormat = FormatType.valueOf(savedUpload.optString("DataFormat"));
        result.eventId = JsonUtils.readUuid(savedUpload, "EventId");
        result.finalBlockSize = savedUpload.optInt("FinalBlockSize", 0);
        result.isCompletionEvent = savedUpload.optBoolean("IsCompletionEvent", false);
        result.isDataCompressed = savedUpload.optBoolean("IsDataCompressed", false);
        result.localTaskId = JsonUtils.readUuid(savedUpload, "LocalTaskId");
        result.messageName = !JSONObject.NULL.equals(savedUpload.opt("MessageName")) ? savedUpload.optString("MessageName") : null;
        result.sentAt = AppFiles.readDate(savedUpload, "SentAt", "yyyy/MM/dd HH:mm:ss");
        result.taskId = JsonUtils.readUuid(savedUpload, "TaskId");
        result.userName = savedUpload.optString("UserName");

        return result;
    }

    /**
     * Builds the File for upload.xml in the messages directory on first use and returns that same
     * object afterwards.
     */
    public static File getUploadFile()
    {
        if (TaskEventUploader.uploadFile == null)
            TaskEventUploader.uploadFile = new File(TaskEventManager.getMessagesDir(), "upload.xml");
        return TaskEventUploader.uploadFile;
    }

    /**
     * Closes any request in flight and then marks this uploader closed; repeated calls do nothing.
     */
    @Override
    public void close() throws IOException
    {
        if (!this.closed) {
            if (this.upload != null) {
                this.upload.close();
                this.upload = null;
            }
            this.closed = true;
        }
    }

    /**
     * Flags the in-flight request as cancelled and closes it, unless it has already completed.
     * uploadInBlocks sees request.cancelled once send returns, and it then stops with cancelled
     * set. Holding the lock stops upload from being cleared between the check and the close.
     */
    public void cancelUpload()
    {
        synchronized (this.lock) {
            if (this.upload != null && !this.upload.completed) {
                this.upload.cancelled = true;
                this.upload.close();
            }
        }
    }

    /**
     * Removes the saved state so that it is not resumed; the result of delete is ignored, so a
     * missing file is not an error.
     */
    public final void deleteUploadFile()
    {
        FileLogger.log("TaskEventUploader", LogSeverity.Trace, "++delete()", null);
        File fileToDelete = TaskEventUploader.getUploadFile();
        fileToDelete.delete();
    }

    /**
     * Two uploaders are equal when they share localTaskId and have the same messageName, which
     * must not be null; block progress and eventId are not compared.
     */
    @Override
    public boolean equals(Object other)
    {
        if (other == null || !(other instanceof TaskEventUploader))
            return false;
        TaskEventUploader otherEvent = (TaskEventUploader)other;
        return this.localTaskId.equals(otherEvent.localTaskId) && 
               otherEvent.messageName != null && otherEvent.messageName.equals(this.messageName);
    }

    /**
     * Acts only on ServiceFaultException codes. It returns true when the fault was dealt with,
     * which tells uploadInBlocks to keep looping instead of stopping. Any other error, or an
     * unlisted code, returns false.
     */
    public final boolean handleServiceFaults()
    {
        FileLogger.log("TaskEventUploader", LogSeverity.Trace, "++handleServiceFaults()", null);

        boolean handled = false;

        if (lastException instanceof ServiceFaultException)
        {
            ServiceFaultException fault = (ServiceFaultException)lastException;

            switch (fault.fault.code)
            {
            // Jumps the position to blockCount so that the upload loop ends and counts as
            // complete, and removes the saved state at once.
            case 58003:
                FileLogger.log(null, LogSeverity.Warning, "The task event has already been received", null);
                this.currentBlockIndex = this.blockCount;
                deleteUploadFile();
                handled = true;
                break;

            // Example: a failure while sending block 3 resumes from block 2, and a failure at
            // block 0 stays at 0.
            case 58011:
                FileLogger.logError(fault);
                // The failed block's index was never advanced, so stepping back one makes the loop
                // resend the previous block as well, if there is one. The new position is saved first.
                currentBlockIndex = Math.max(0, currentBlockIndex - 1);
                saveState();
                handled = true;
                break;

            // Ends the loop the same way, but leaves the file for uploadInBlocks to delete once it
            // sees currentBlockIndex equal to blockCount.
            case 58000:
                FileLogger.log(null, LogSeverity.Warning, "Failed to send task event data because task was unknown; error has been ignored", null);
                this.currentBlockIndex = this.blockCount;
                handled = true;
                break;
            }
        }

        return handled;
    }

    /**
     * Writes toJson's output over the upload file, creating the file first if it is absent. Any
     * failure is logged with this uploader's description and not rethrown, so an upload goes on
     * even when its progress could not be saved.
     */
    public final void saveState()
    {
        FileLogger.log("TaskEventUploader", LogSeverity.Trace, "++save()", null);

        try
        {
            String xml = toJson();
        
            File uploadFile = TaskEventUploader.getUploadFile();
            if (!uploadFile.exists())
                uploadFile.createNewFile();

            AppFiles.writeText(uploadFile, xml);
        }
        catch(Exception error)
        {
            FileLogger.logError(
                error,
                BaseApplication.appContext.getString(
                    StringIds.business_error_saving_event_update,
                    this.toString()));
        }
    }

    /**
     * Produces the pretty-printed JSON that loadFromFile reads back; only the layout, the position
     * and the identifiers are written, not the payload bytes.
     */
    public final String toJson()
        throws IOException, JSONException
    {
        JSONObject savedUpload = new JSONObject();
    
        savedUpload.put("BlockCount", blockCount);
        savedUpload.put("BlockSize", blockSize);
        savedUpload.put("BytesToSend", bytesToSend);
        savedUpload.put("CurrentBlockIndex", currentBlockIndex);
        savedUpload.put("DataFormat", dataFormat.name());
        savedUpload.put("EventId", eventId.toString());
        savedUpload.put("FinalBlockSize", finalBlockSize);
        savedUpload.put("IsCompletionEvent", isCompletionEvent);
        savedUpload.put("IsDataCompressed", isDataCompressed);
        savedUpload.put("LocalTaskId", localTaskId.toString());
        savedUpload.put("MessageName", messageName);
        savedUpload.put("SentAt", sentAt.toString("yyyy/MM/dd HH:mm:ss"));
        savedUpload.put("TaskId", taskId.toString());
        savedUpload.put("UserName", userName);
        String result = BaseApplication.objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(savedUpload);
        
        return result;
    }

    @Override
    public int hashCode()
    {
        // Combines the same two fields that equals compares, so equal uploaders hash alike.
        return this.localTaskId.hashCode() ^ this.messageName.hashCode();
    }

    /**
     * Sends the remaining blocks in order, appending each one to a single reused request. After
     * each send, the outcome picks the path. Success advances and saves the position. Cancellation
     * stops with cancelled set. A failure either goes on when handleServiceFaults deals with it or
     * stops, keeping the saved position for a later attempt.
     */
    public final void uploadInBlocks()
    {
        FileLogger.log("TaskEventUploader", LogSeverity.Trace, "++uploadInBlocks()", null);

        try
        {
            SendEventRequest request;

            synchronized (this.lock) {
                request = new SendEventRequest(this, this.userName);
                this.upload = request;
            };

            // Reset so that only this run's finally block can report completion.
            completed = false;

            while (currentBlockIndex < blockCount)
            {
                FileLogger.log("TaskEventUploader", LogSeverity.Trace, String.format("Uploading block %1$d of %2$d", currentBlockIndex, blockCount), null);

                // Every block but the last uses blockSize: with blockSize 23333 and finalBlockSize
                // 23334, block 2 starts at offset 46666 and ends exactly at byte 70000.
                int blockLength = (currentBlockIndex < blockCount - 1 ? blockSize : finalBlockSize);

                request.appendData(data, currentBlockIndex * blockSize, blockLength);

                CommsScheduler.Instance.send(request);

                if (request.isSuccessful())
                {
                    FileLogger.log("TaskEventUploader", LogSeverity.Trace, "Upload of block succeeded", null);

                    // Saved after each accepted block, so that if the process stops, loadFromFile
                    // resumes at the next block instead of the first.
                    this.currentBlockIndex++;
                    this.saveState();
                }
                else if (request.cancelled)
                {
                    FileLogger.log("TaskEventUploader", LogSeverity.Trace, "Upload of block cancelled", null);

                    this.cancelled = true;
                    break;
                }
                else
                {
                    this.retrying = request.retryable;
                    this.lastException = request.error;
                    if (handleServiceFaults())
                    {
                        if (this.lastException != null)
                            FileLogger.log("TaskEventUploader", LogSeverity.Warning, this.lastException, "Failed to upload block due to handled exception: " + (this.retrying ? "retrying" : "not retrying"), null);
                        else
                            FileLogger.log("TaskEventUploader", LogSeverity.Warning, "Failed to upload block (NO EXCEPTION SUPPLIED): " + (this.retrying ? "retrying" : "not retrying"), null);

                        // Cleared so that a handled error is not carried into the next block.
                        this.lastException = null;
                    }
                    else if (this.lastException != null)
                    {
                        FileLogger.log("TaskEventUploader", LogSeverity.Warning, this.lastException, "Failed to upload block due to unhandled exception: " + (this.retrying ? "retrying" : "not retrying"), null);

                        // An unhandled error stops the loop with the position already saved,
                        // leaving the upload file for a later resume.
                        break;
                    }
                    else
                    {
                        FileLogger.log("TaskEventUploader", LogSeverity.Warning, "Failed to upload block (NO EXCEPTION SUPPLIED): " + (this.retrying ? "retrying" : "not retrying"), null);

                        break;
                    }
                }
            }
        } finally {
            // However the loop ended, the request is closed and dropped under the lock, so
            // cancelUpload cannot act on it afterwards.
            synchronized (this.lock) {
                if (this.upload != null) {
                    this.upload.close();
                    this.upload = null;
                }
            }

            // Completion is judged by position alone, so an empty payload with zero blocks, or a
            // fault that jumps to blockCount, also counts as complete and removes the saved state.
            if (this.currentBlockIndex == this.blockCount) {
                this.completed = true;
                this.deleteUploadFile();
            }
        };
    }

    /**
     * Describes the event by messageName and eventId. When taskId differs from Uuids.EMPTY, it
     * names the scheduled taskId; otherwise it names the localTaskId.
     */
    @Override
    public String toString()
    {
        if (!Uuids.EMPTY.equals(this.taskId))
            return String.format(
                       "%1$s event (Id = %2$s) for scheduled task %3$s",
                       this.messageName,
                       this.eventId.toString(),
                       this.taskId.toString());
        else
            return String.format(
                       "%1$s event (Id = %2$s) for unscheduled task %3$s",
                       this.messageName,
                       this.eventId.toString(),
                       this.localTaskId.toString());
    }

    /**
     * Takes identifiers, payload and format from the event and its message, sets bytesToSend to
     * the payload length and lays out the blocks; currentBlockIndex starts at zero.
     */
    public TaskEventUploader(TaskEvent task)
    {
        this.task = task;
        this.localTaskId = task.localTaskId;
        this.taskId = task.message.taskId;
        this.messageName = task.message.messageName;
        this.eventId = task.eventId;
        this.sentAt = task.message.sentAt;
        this.isDataCompressed = task.message.taskData.compressed;
        this.data = task.message.taskData.data;
        this.dataFormat = task.message.taskData.format;
        this.bytesToSend = this.data.length;
        this.isCompletionEvent = task.isCompletion;
        this.userName = task.userName;

        this.computeBlockLayout();
    }

    /**
     * Splits bytesToSend into the fewest blocks of at most MaxUploadBlockSize, all the same size
     * except the last. With 70000 bytes, 2 whole blocks plus a 4464-byte remainder give blockCount
     * 3, blockSize 70000/3 = 23333 and finalBlockSize 70000 - 2*23333 = 23334. With exactly 65536
     * bytes there is no remainder, so blockCount is 2 and both sizes are 32768.
     */
    public final void computeBlockLayout()
    {
        int wholeBlockCount = this.bytesToSend / TaskEventUploader.MaxUploadBlockSize;
        this.blockCount = wholeBlockCount;
        int blockLength = this.bytesToSend % TaskEventUploader.MaxUploadBlockSize;

        if (blockLength > 0)
        {
            this.blockCount = wholeBlockCount + 1;
            this.blockSize = this.bytesToSend / this.blockCount;
            this.finalBlockSize = this.bytesToSend - (this.blockSize * (this.blockCount - 1));
        }
        else
        {
            this.blockSize =
            this.finalBlockSize = TaskEventUploader.MaxUploadBlockSize;
        }
    }

    /**
     * Upper bound on one block's length, in bytes.
     */
    private final static int MaxUploadBlockSize    = 32768;
}
