/*
 * Uploads saved task events one at a time on its own background thread, and moves events that fail
 * into a quarantine folder. Callers add events with enqueue, and the processing loop waits on
 * wakeSignal, takes events first in, first out, and uploads each one in blocks with a resumable
 * uploader. The uploader's outcome decides whether the event file is deleted, retried after a
 * backoff delay, or quarantined. Task ids in queuedIds cause later events for the same task to be
 * quarantined without an upload. stateLock guards the state, the event list and queuedIds, and
 * stop, reloadQuarantined and the loop use the state to hand control to one another.
 */
package app.task;

import android.content.Context;
import android.util.Log;

import com.renvaro.business.tasks.exceptions.FailedToSaveEventException;

import app.dialog.BaseApplication;
import app.logging.FileLogger;
import app.resources2.StringIds;
import app.services.logging.LogSeverity;
import app.signature.AwaitableSignal;
import app.signature.ChangeEvent;
import app.signature.PatternFileFilter;
import app.signature.RetryPolicy;
import app.signature.RetryState;
import app.signature.Uuids;
import app.util.AppFiles;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskEventQueue implements Closeable {

    /**
     * Set when reloadQuarantined is called while the queue is not idle; the loop calls it again
     * the next time it goes idle.
     */
    public boolean restorePending;
    public TaskEventNotifier sendListeners;
    public TaskCompletionDispatcher completionListeners;
    public QueueState state;
    /**
     * The upload in progress, published so that stop() can cancel it; null between events.
     */
    public TaskEventUploader uploader;
    /**
     * Delay tracker between retries; reset before each new event and cancelled by stop().
     */
    public RetryState backoff;
    public TaskEvent currentEvent;
    public Queue<TaskEvent> events = new LinkedList<TaskEvent>();
    /**
     * Starts unset; enqueue, reloadQuarantined, startQueue and stop set it to release the loop
     * from its wait.
     */
    public AwaitableSignal wakeSignal = new AwaitableSignal(false);
    public Object stateLock = new Object();
    /**
     * Single thread, so at most one processing loop runs and events upload strictly one after
     * another.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Task ids with a quarantined event or an unreadable file; any later event for the same task
     * is quarantined instead of sent.
     */
    public List<UUID> queuedIds = new ArrayList<UUID>();
    public static File quarantineDir;
    public boolean closed = false;

    public static File getQuarantineDir() {
        if (quarantineDir == null) {
            quarantineDir = new File(TaskEventManager.getMessagesDir(), "Quarantine");
        }
        return quarantineDir;
    }

    /**
     * Oldest first by last-modified time, the same order used when loading the messages directory.
     */
    public static File[] listQuarantinedFiles() {
        File[] files = getQuarantineDir().listFiles(new PatternFileFilter("*.event"));
        Arrays.sort(files, new Comparator() {

            @Override
            public int compare(Object f1, Object f2) {
                return Long.compare(((File) f1).lastModified(), ((File) f2).lastModified());
            }
        });

        return files;
    }

    public final void setState(QueueState state) {
        synchronized (stateLock) {
            this.state = state;
            FileLogger.log("TaskEventQueue", LogSeverity.Trace, "TaskEventQueue: State = " + this.state.name(), null);
        }
    }


    /**
     * True when any event of the same task is already quarantined or failed to load, not only this
     * event.
     */
    public final boolean isQuarantined(TaskEvent evt) {
        synchronized (stateLock) {
            return this.queuedIds.contains(evt.localTaskId);
        }
    }

    /**
     * Moves the event file into the quarantine folder by renaming it, records the task id once,
     * and shows a notification. If the rename fails, the file stays where it was and
     * FailedToSaveEventException is thrown.
     */
    public final void quarantineEvent(TaskEvent evt) throws FailedToSaveEventException {
        if (!getQuarantineDir().exists()) {
            getQuarantineDir().mkdir();
        }

        File newPath = evt.newFileIn(getQuarantineDir());
        if (evt.file.renameTo(newPath)) {
            evt.file = newPath;
            synchronized (stateLock) {
                if (!queuedIds.contains(evt.localTaskId)) {
                    queuedIds.add(evt.localTaskId);
                }
            }

            notifyQuarantined();
        } else {
            String message = BaseApplication.appContext.getString(StringIds.business_quarantine_event_failed, evt.toString());
            FileLogger.log(null, LogSeverity.Error, message, null);
            throw new FailedToSaveEventException(message);
        }
    }

    /**
     * Uses the manager's failureMessage when it is set, otherwise the default failed-to-send text.
     */
    private void notifyQuarantined() {
        Context context = BaseApplication.appContext;
        String failureMessage = TaskEventManager.Instance.failureMessage;
        AppFiles.showNotification(65283, new QuarantinedNotification(context,
                failureMessage == null ? context.getString(StringIds.business_task_event_failed_to_send) : failureMessage));
    }

    public TaskEventQueue(RetryPolicy retryPolicy) {
        sendListeners = new TaskEventNotifier();
        completionListeners = new TaskCompletionDispatcher();
        setState(QueueState.NotStarted);
        backoff = new RetryState(retryPolicy);
        // The processing loop is submitted at once and blocks on wakeSignal until there is work or
        // a stop.
        executor.execute(new QueueProcessor(this));
    }

    /**
     * Only the first call has an effect. It stops the loop, releases the backoff, and lets the
     * executor end once processQueue returns.
     */
    @Override
    public void close() {
        if (!closed) {
            stop();
            if (backoff != null) {
                backoff.close();
                backoff = null;
            }
            executor.shutdown();
            closed = true;
        }
    }

    public List<TaskEvent> getPendingEvents() {
        synchronized (stateLock) {
            // A copy taken under the lock, so callers can read it while the loop keeps taking
            // events.
            return Collections.unmodifiableList(new ArrayList<TaskEvent>(events));
        }
    }

    public final QueueState getState() {
        synchronized (stateLock) {
            return this.state;
        }
    }

    /**
     * Works only when the queue is idle. It clears queuedIds, moves each quarantined file back
     * into the messages directory, loads it and adds it to the queue. A file whose id cannot be
     * parsed is only logged; any other failure sends the file back to quarantine. When the queue
     * is not idle, it sets restorePending instead.
     */
    public void reloadQuarantined() {
        synchronized (stateLock) {
            if (getState() == QueueState.Idle) {
                boolean signalAdded = false;
                File[] quarantineFiles;
                if (getQuarantineDir().exists()) {
                    queuedIds.clear();
                    quarantineFiles = listQuarantinedFiles();


                    for (File f : quarantineFiles) {
                        UUID taskId = Uuids.EMPTY;
                        File current = f;
                        try {
                            taskId = TaskEvent.parseEventId(f);
                            String fileKind = TaskEvent.parseFileKind(f);
                            File file = TaskEvent.uniqueFile(TaskEventManager.getMessagesDir(), taskId, fileKind);
                            // Records where the file now is, so a failed load quarantines the
                            // moved file and not the old path.
                            current = f.renameTo(file) ? file : f;
                            TaskEvent evt = TaskEvent.load(file);
                            events.offer(evt);
                            signalAdded = true;

                        } catch (Throwable ex) {
                            if (Uuids.EMPTY.equals(taskId)) {
                                FileLogger.logError("TaskEventQueue", ex, "Failed to retry quarantined task event from " + f.getPath());
                            } else {
                                quarantineFailedFile(current, ex);
                            }
                        }
                    }
                }
                restorePending = false;
                // Wakes the loop only when at least one event was added.
                if (signalAdded) {
                    wakeSignal.set();
                }
            } else {
                restorePending = true;
            }
        }
    }

    /**
     * Runs only from NotStarted and moves the queue to Idle. Each file already in quarantine is
     * passed to quarantineEvent, which records its task id and shows a notification, so held-back
     * tasks stay blocked after a restart.
     */
    public void startQueue() {
        if (getState() == QueueState.NotStarted) {
            setState(QueueState.Idle);
            if (getQuarantineDir().exists()) {
                File[] quarantineFiles = listQuarantinedFiles();
                for (File f : quarantineFiles) {
                    try {
                        TaskEvent evt = TaskEvent.load(f);
                        // Renames the file to a new name inside the quarantine folder itself,
                        // which records its id as a side effect.
                        quarantineEvent(evt);
                    } catch (Throwable ex) {
                        FileLogger.logError("TaskEventQueue", ex, "Failed to load quarantined task event");
                        try {
                            UUID taskId = TaskEvent.parseEventId(f);
                            // Even an unreadable file blocks its task when its id can still be
                            // parsed from the name.
                            markQueued(taskId);
                        } catch (Throwable tex) {
                            //ignore
                        }

                        AppFiles.showNotification(65283, new QuarantinedNotification(BaseApplication.appContext, BaseApplication.appContext.getString(StringIds.business_failed_to_load_quarantined_task)));


                    }
                }
            }
            // Events added while the queue was NotStarted did not set the signal, so they are
            // released here.
            if (events.size() > 0) {
                wakeSignal.set();
            }
        }
    }

    /**
     * How the loop is told to stop depends on the state: a running upload is cancelled, a retry
     * wait is cancelled, and an idle wait is woken. In each case the loop then sees Stopping and
     * ends.
     */
    public void stop() {
        synchronized (stateLock) {
            if (getState() == QueueState.Running) {
                setState(QueueState.Stopping);
                if (uploader != null) {
                    uploader.cancelUpload();
                }
            } else if (getState() == QueueState.Retrying) {
                setState(QueueState.Stopping);
                backoff.cancel();
            } else if (getState() == QueueState.Idle) {
                setState(QueueState.Stopping);
                wakeSignal.set();
            }
        }
        // A reload that was still pending is done without loading anything: the files are only
        // renamed back into the messages directory. Rename results and errors are not acted on.
        if (restorePending && getQuarantineDir().exists()) {
            File[] quarantineFiles = listQuarantinedFiles();

            for (File f : quarantineFiles) {
                try {
                    UUID taskId = TaskEvent.parseEventId(f);
                    String fileKind = TaskEvent.parseFileKind(f);
                    File newFile = TaskEvent.uniqueFile(TaskEventManager.getMessagesDir(), taskId, fileKind);
                    f.renameTo(newFile);
                } catch (Throwable ex) {
                    FileLogger.logError("TaskEventQueue", ex, "Failed to restore quarantined task event from " + f.getPath());
                }
            }
        }
    }


    /**
     * Rejected once stopping has begun. Before startQueue, events only pile up without waking the
     * loop.
     */
    public void enqueue(TaskEvent evt) {
        synchronized (stateLock) {
            if (getState() == QueueState.Stopping || getState() == QueueState.Stopped) {
                throw new IllegalStateException("Cannot process an event when the TaskEventQueue is stopping or has stopped");
            }

            FileLogger.log("TaskEventQueue", LogSeverity.Trace, "TaskEventQueue: Event added " + evt.toString(), null);
            this.events.offer(evt);

            if (getState() != QueueState.NotStarted) {
                wakeSignal.set();
            }
        }
    }

    /**
     * Logs the failure, marks the task id, moves the file into quarantine and always shows a
     * notification. Any error while parsing the name or moving the file is ignored.
     */
    public void quarantineFailedFile(File f, Throwable ex) {
        FileLogger.logError("TaskEventQueue", ex, "Failed to load task event from " + f.getPath());
        try {
            UUID taskId = TaskEvent.parseEventId(f);
            // Marked before the move, so later events for the task are held back even if the
            // rename fails.
            markQueued(taskId);
            String fileKind = TaskEvent.parseFileKind(f);
            File dest = TaskEvent.uniqueFile(getQuarantineDir(), taskId, fileKind);
            f.renameTo(dest);
        } catch (Throwable ex2) {
            //ignore
        }

        AppFiles.showNotification(65282, new FailedNotification(BaseApplication.appContext, BaseApplication.appContext.getString(StringIds.business_failed_to_load_task_event)));
    }


    /**
     * Body of the background thread. The outer loop goes idle and waits for a wake. The inner loop
     * takes events until the queue is empty or the state leaves Running. Leaving the inner loop
     * while still Running returns to the idle wait, and any other state ends the loop and marks
     * the queue Stopped.
     */
    public static void processQueue(TaskEventQueue queue) {
        final RetryState backoff = queue.backoff;
        backoff.reset();
        while (true) {
            queue.setState(QueueState.Idle);
            // This is the idle point where a reload requested during a busy period is done.
            if (queue.restorePending)
                queue.reloadQuarantined();
            try {
                // An interrupt is only logged, and the state check below decides what happens
                // next.
                queue.wakeSignal.await();
                Log.i("1stTouch.TaskEventQueue", "ItemAddedEvent set");
            } catch (InterruptedException e) {
                Log.i("1stTouch.TaskEventQueue", "ItemAddedEvent interrupted");
            }
            if (queue.getState() == QueueState.Stopping) break;
            queue.setState(QueueState.Running);
            queue.currentEvent = null;

            while (queue.getState() == QueueState.Running) {
                queue.currentEvent = queue.dequeue();
                // An empty queue ends the inner loop while the state is still Running, so the
                // outer loop goes back to waiting.
                if (queue.currentEvent == null)
                    break;

                if (queue.isQuarantined(queue.currentEvent)) {
                    FileLogger.log("TaskEventQueue", LogSeverity.Information, BaseApplication.appContext.getString(StringIds.business_quarantined_previous_event, queue.currentEvent.toString()), null);
                    try {
                        queue.quarantineEvent(queue.currentEvent);
                    } catch (FailedToSaveEventException ex) {
                        FileLogger.log("TaskEventQueue", LogSeverity.Warning, ex, "Failed to quarantine event", null);
                    }
                } else {
                    TaskEvent evt = queue.currentEvent;
                    TaskEventUploader uploader = null;
                    FileLogger.log("TaskEventUploader", LogSeverity.Trace, String.format("++get(TaskEvent: MessageName=%1$s)", evt.message.messageName), null);

                    FileLogger.log("TaskEventUploader", LogSeverity.Trace, "Upload in blocks is supported", null);
                    // The file does not exist so this is new file to send in blocks
                    if (!TaskEventUploader.getUploadFile().exists()) {
                        FileLogger.log("TaskEventUploader", LogSeverity.Trace, "Creating new TaskEventUploader", null);
                        uploader = new TaskEventUploader(evt);
                        uploader.saveState();
                    } else {
                        try {
                            FileLogger.log("TaskEventUploader", LogSeverity.Trace, String.format("Loading from existing file: %1$s", TaskEventUploader.getUploadFile()), null);
                            uploader = TaskEventUploader.loadFromFile(TaskEventUploader.getUploadFile());
                            uploader.data = evt.message.taskData.data;

                            // The current event's bytes are used as the data. For example, a
                            // stored size of 1000 against 1200 actual bytes sets bytesToSend to
                            // 1200 and recomputes the blocks.
                            if (uploader.bytesToSend != uploader.data.length) {
                                FileLogger.log("TaskEventUploader", LogSeverity.Warning, "Size of data in file differs from stated size, expected: " + uploader.bytesToSend + ", actual: " + uploader.data.length, null);
                                uploader.bytesToSend = uploader.data.length;
                                uploader.computeBlockLayout();
                            }

                            // Saved state that belongs to another task or message is thrown away,
                            // and this event starts again from the beginning.
                            if (!uploader.localTaskId.equals(evt.localTaskId) || AppFiles.compare(uploader.messageName, evt.message.messageName, true) != 0) {
                                FileLogger.log("TaskEventUploader", LogSeverity.Error, String.format("Unexpected Task Event Upload. Expected %1$s.%2$s, actual was %3$s.%4$s", evt.localTaskId, evt.message.messageName, uploader.localTaskId, uploader.messageName), null);
                                uploader = new TaskEventUploader(evt);
                                uploader.saveState();
                            }
                        } catch (Exception ex) {
                            // Any error while loading the saved state also starts a new upload
                            // instead of skipping the event.
                            FileLogger.logError("TaskEventUploader", ex, "Error loading TaskEventUploader");
                            uploader = new TaskEventUploader(evt);
                            uploader.saveState();
                        }
                    }
                    queue.uploader = uploader;

                    // Repeats only while the uploader reports retrying and the state is still
                    // Running after the backoff wait.
                    do {
                        FileLogger.log("TaskEventQueue", LogSeverity.Trace, "TaskEventQueue: Sending event " + evt.toString(), null);

                        FileLogger.log("TaskEventUploader", LogSeverity.Trace, "++upload()", null);
                        queue.uploader.uploadInBlocks();

                        // Success: listeners are notified (the manager forwards completion events)
                        // and the event file is deleted.
                        if (queue.uploader.completed) {
                            FileLogger.log("TaskEventQueue", LogSeverity.Trace, "TaskEventQueue: Sent event " + evt.toString(), null);
                            if (queue.sendListeners.hasListeners()) {
                                queue.sendListeners.dispatch(new ChangeEvent<TaskEvent>(queue, evt));
                            }
                            if (evt.file.exists())
                                evt.file.delete();
                        } else if (queue.uploader.cancelled) {
                            // Cancellation, as set by stop(), ends both loops through the state
                            // checks.
                            queue.setState(QueueState.Stopping);
                        } else if (queue.uploader.retrying) {
                            queue.setState(QueueState.Retrying);
                            // stop() can cancel this wait and set Stopping, so Running is restored
                            // only if the state is still Retrying.
                            backoff.waitForRetry();
                            if (queue.getState() == QueueState.Retrying)
                                queue.setState(QueueState.Running);
                        } else {
                            if (queue.uploader.lastException != null) {
                                FileLogger.logError("TaskEventQueue", queue.uploader.lastException, "TaskEventQueue: Quarantined event " + evt.toString());
                            } else {
                                FileLogger.log("TaskEventQueue", LogSeverity.Error, "TaskEventQueue: Quarantined event " + evt.toString() + " (NO EXCEPTION SUPPLIED)", null);
                            }

                            // A failed completion event is deleted and reported to completion
                            // listeners instead of being quarantined; any other event is
                            // quarantined.
                            if (evt.isCompletion) {
                                FileLogger.log("TaskEventQueue", LogSeverity.Trace, "TaskEventQueue: Completion event failed " + evt.toString(), null);
                                if (queue.completionListeners.hasListeners()) {
                                    queue.completionListeners.dispatch(new ChangeEvent<TaskEvent>(queue, evt));
                                }
                                if (evt.file.exists())
                                    evt.file.delete();
                            } else {
                                try {
                                    queue.quarantineEvent(evt);
                                } catch (FailedToSaveEventException ex) {
                                    FileLogger.log("TaskEventQueue", LogSeverity.Warning, ex, "Failed to quarantine event", null);
                                }
                            }
                        }

                        if (queue.getState() != QueueState.Running)
                            break;
                    } while (!queue.uploader.cancelled && !queue.uploader.completed && queue.uploader.retrying);

                    try {
                        queue.uploader.close();
                    } catch (IOException e) {
                        Log.w("1stTouch.TaskEventQueue", "Ignoring IOException when closing event uploader");
                    } finally {
                        queue.uploader = null;
                        // Runs on every path, so the uploader is cleared and the next event starts
                        // with a fresh backoff.
                        backoff.reset();
                    }
                }
            }

            if (queue.getState() != QueueState.Running)
                break;
        }

        queue.setState(QueueState.Stopped);
    }

    public final TaskEvent dequeue() {
        synchronized (stateLock) {
            // Returns null rather than blocking when the queue is empty.
            return (events.size() > 0) ? events.poll() : null;
        }
    }

    public void markQueued(UUID taskId) {
        synchronized (stateLock) {
            // Unlike quarantineEvent, this adds the id again even when it is already present.
            queuedIds.add(taskId);
        }
    }

    /**
     * NotStarted becomes Idle on start. Idle, Running and Retrying alternate during processing.
     * Stopping is set by stop() or a cancelled upload, and Stopped once the loop ends.
     */
    public enum QueueState {
        NotStarted,
        Idle,
        Retrying,
        Running,
        Stopping,
        Stopped
    }


}
