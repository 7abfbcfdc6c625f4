/*
 * Keeps task events for forms and sends them to the server, either through a persistent queue or
 * directly. Stored events are written to the messages directory, replayed oldest first by
 * loadEvents2, and then handed to a TaskEventQueue that uploads them in the background.
 * sendEventAsync builds the same kind of message but sends it at once on a thread pool and reports
 * the outcome to the calling form's activity. The singleton listens to the queue and passes each
 * uploaded completion event and each failed completion event on to its own dispatchers as the
 * task's local id. A shared lock guards the loaded flag, so sendEvent fails until loading has run.
 */
package app.task;

import com.renvaro.business.tasks.exceptions.FailedToSaveEventException;
import com.renvaro.exceptions.CouldNotCreateDirectoryStructureException;
import com.renvaro.selfservice.MakeRequestCallback;
import com.renvaro.selfservice.TaskActivity;
import com.renvaro.selfservice.b3living.R;

import app.auth.account.CredentialsManager;
import com.crashlytics.android.Crashlytics;
import app.dialog.BaseApplication;
import app.form.model.FormMarker;
import app.logging.FileLogger;
import app.resources2.RemoteConnectionState;
import app.resources2.StringIds;
import app.services.logging.LogSeverity;
import app.signature.ChangeEvent;
import app.signature.PatternFileFilter;
import app.signature.RetryPolicy;
import app.signature.Transform;
import app.signature.Uuids;
import app.task.requests.CommsScheduler;
import app.taskqueue.soap.FormatType;
import app.taskqueue.soap.TaskData;
import app.taskqueue.soap.TaskMessage;
import app.util.AppFiles;
import org.joda.time.DateTime;
import org.json.JSONObject;
import lombok.SneakyThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public enum TaskEventManager implements TaskEventSentListener, TaskCompletionListener {

    /**
     * Sole instance; the enum constant makes this a process-wide singleton whose queue thread
     * starts when the class is first used.
     */
    Instance;

    /**
     * Created lazily under the application data directory and cached, so later calls return the
     * same File.
     */
    public static File messagesDir;

    public static File getMessagesDir() {
        if (messagesDir == null) {
            messagesDir = new File(BaseApplication.getDataDirectory(), "Messages");
        }
        return messagesDir;
    }
    public TaskEventQueue queue;
    /**
     * Receives the local task id of each completion event the queue has uploaded.
     */
    public TaskCompletionIdDispatcher sendSignal = new TaskCompletionIdDispatcher();
    /**
     * Receives the local task id of each completion event whose upload failed for good.
     */
    public TaskIdDispatcher receiveSignal = new TaskIdDispatcher();
    /**
     * When set, TaskEventQueue uses this text in its quarantine notification instead of the
     * default string.
     */
    public String failureMessage;
    public boolean loaded = false;
    /**
     * Guards loaded, so loading and sending never interleave.
     */
    public Object lock = new Object();

    /**
     * Unbounded cached pool, so direct sends run in parallel and never wait behind the persistent
     * queue.
     */
    public static ExecutorService uploadExecutor = Executors.newCachedThreadPool();


    private TaskEventManager() {
        // The queue's constructor already submits its processing loop, and the listeners are added
        // before any event can be uploaded.
        queue = new TaskEventQueue(new RetryPolicy("1:10|4:30|5:120|7:300|10:1200", 3600));
        queue.sendListeners.listeners.add(this);
        queue.completionListeners.listeners.add(this);
    }

    @Override
    public void onEvent(ChangeEvent<TaskEvent> evt) {
        // Only completion events are forwarded; uploads of other events raise nothing here.
        if (sendSignal.hasListeners() && evt.value.isCompletion) {
            ChangeEvent<UUID> event = new ChangeEvent<>(this, evt.value.localTaskId);
            sendSignal.dispatch(event);
        }
    }

    @Override
    public void onTaskCompleted(ChangeEvent<TaskEvent> evt) {
        // The queue raises this only for a completion event whose upload failed and was dropped
        // instead of quarantined.
        if (receiveSignal.hasListeners()) {
            ChangeEvent<UUID> event = new ChangeEvent<>(this, evt.value.localTaskId);
            receiveSignal.dispatch(event);
        }
    }


    /**
     * SneakyThrows lets the checked directory exception leave undeclared. mkdir creates one level
     * only, so the data directory must already exist.
     */
    @SneakyThrows
    public void ensureMessagesDir() {
        File dir = getMessagesDir();
        if (dir == null) {
            throw new CouldNotCreateDirectoryStructureException(String.format(BaseApplication.appContext.getString(StringIds.business_couldNotCreateDirectory), "Messages"));
        }
        if (!dir.exists() && !dir.mkdir())
            throw new CouldNotCreateDirectoryStructureException(String.format(BaseApplication.appContext.getString(StringIds.business_couldNotCreateDirectory), dir.getPath()));
    }

    public boolean isLoaded() {
        synchronized (lock) {
            return loaded;
        }
    }

    /**
     * Runs once: the loaded flag makes later calls do nothing. The queue is still NotStarted while
     * files are enqueued, so nothing is uploaded until startQueue runs and wakes the loop.
     */
    public void loadEvents2() {
        synchronized (lock) {
            if (!loaded) {
                File dir = getMessagesDir();
                File[] eventFiles = dir.listFiles(new PatternFileFilter("*.event"));
                // Oldest first, so events replay in the order they were saved.
                Arrays.sort(eventFiles, new FileAgeComparator());

                for (File f : eventFiles) {
                    try {
                        FileLogger.log("TaskEventManager", LogSeverity.Trace, "TaskEventManager: loading event from file " + f.getName(), null);
                        TaskEvent evt = TaskEvent.load(f);
                        queue.enqueue(evt);
                    } catch (Throwable ex) {
                        // An unreadable file is moved to quarantine and reported, and its task id
                        // is marked so later events for that task are held back as well.
                        queue.quarantineFailedFile(f, ex);
                    }
                }

                // Set before starting the queue, so sendEvent is allowed by the time uploads can
                // begin.
                loaded = true;
                queue.startQueue();
            }
        }
    }

    public void sendEvent(String eventName, FormMarker task, String eventData, FormatType eventDataFormat, DateTime sentAt) {
        synchronized (lock) {
            // Precondition: loading must have finished, otherwise new events could go out ahead of
            // older stored ones.
            if (!loaded)
                throw new IllegalStateException("Cannot send event until loadEvents() is called");
            // Content longer than 256 characters is compressed; see the serializer field.
            TaskData payload = serializer.serialize(eventData, eventDataFormat);
            saveEvent(task, payload, sentAt, eventName);
        }
    }


    /**
     * Sends without writing a file or using the queue, so nothing is retried or survives a
     * restart. The returned request can be cancelled through its cancelled flag before or during
     * the send.
     */
    public app.task.requests.SendRequest sendEventAsync(String eventName, FormMarker form, String eventData, FormatType eventDataFormat, DateTime sentAt, EventCallback callback) {


        TaskMessage msg = new TaskMessage();

        msg.messageName = buildEventName(form, eventName);
        WorkingTask instance = (WorkingTask) form;
        // Only a scheduled task with no parent sends its own id; any other task sends Uuids.EMPTY.
        msg.taskId = instance.data.isScheduled && instance.parent == null ? instance.taskId : Uuids.EMPTY;
        msg.sentAt = sentAt;
        msg.taskData = serializer.serialize(eventData, eventDataFormat);


        app.task.requests.SendRequest evt = new app.task.requests.SendRequest(msg);
        final PendingRequest request = new PendingRequest(evt, callback);

        uploadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                sendPendingRequest(request);
            }
        });

        return evt;
    }

    /**
     * Checks for cancellation both before and after the blocking send, so a request cancelled in
     * the meantime shows no dialog and invokes no callback.
     */
    private void sendPendingRequest(PendingRequest request) {
        if (!request.event.cancelled) {
            CommsScheduler.Instance.send(request.event);
            if (!request.event.cancelled) {
                if (request.callback != null) {
                    // The callback is the form's MakeRequestCallback, and the outcome is that of
                    // the request just sent; the form's callback gets it as a response.
                    MakeRequestCallback handler = (MakeRequestCallback) request.callback;
                    TaskActivity activity = handler.parent.activity;
                    try {
                        JSONObject response = new JSONObject();
                        if (request.event.isSuccessful()) {
                            TaskActivity.showDialogMessage(activity, activity.getString(R.string.updating));
                            // On success the response body is parsed as JSON and returned under
                            // "data", with "result" set to "Succeeded".
                            response.put("data", BaseApplication.objectMapper.readValue(request.event.response.getContent(), JSONObject.class));
                            response.put("result", "Succeeded");
                        } else {
                            TaskActivity.showSingleButtonDialog(activity, request.event.error.getMessage(),
                                    activity.getString(R.string.dialog_ok_button_text), null);
                            response.put("result", "Failed");
                        }
                        // JSONObject.get throws JSONException when "callback" is missing; that
                        // exception leads to respondFailed, which reads the key with optString
                        // instead.
                        TaskActivity.invokeResponse(activity, handler.params.get("callback").toString(), handler.userState, response);
                    } catch (JSONException ex) {
                        Crashlytics.logException(ex);
                        respondFailed(handler, activity);
                    } catch (IOException ex) {
                        Crashlytics.logException(ex);
                        respondFailed(handler, activity);
                    }
                }
            }
        }
    }

    private static void respondFailed(MakeRequestCallback handler, TaskActivity activity) {
        // Holds only "result": "Failed"; no data is passed back.
        JSONObject response = new JSONObject(Collections.singletonMap("result", "Failed"));
        TaskActivity.invokeResponse(activity, handler.params.optString("callback"), handler.userState, response);
    }

    /**
     * Joins the form's name and the event name with ".", as in "RepairRequest.Submit"; the form
     * must be a working task.
     */
    public static String buildEventName(FormMarker form, String eventName) {
        return AppFiles.concat(((WorkingTask) form).data.formTypeName, ".", eventName);
    }

    @SneakyThrows
    public final void saveEvent(FormMarker form, TaskData payload, DateTime sentAt, String eventName) {
        TaskMessage temp = new TaskMessage();

        temp.messageName = buildEventName(form, eventName);
        WorkingTask instance = (WorkingTask) form;
        // Same task id rule as sendEventAsync: only a scheduled task with no parent sends its own
        // id.
        temp.taskId = instance.data.isScheduled && instance.parent == null ? instance.taskId : Uuids.EMPTY;
        temp.sentAt = sentAt;
        temp.taskData = payload;

        FileLogger.log(null, LogSeverity.Trace, String.format("Creating TaskEvent for %1$s event for task %2$s", temp.messageName, instance.taskId.toString()), null);

        String userName = CredentialsManager.instance.credentials.account.name;

        TaskEvent evt = new TaskEvent(instance.taskId, temp, userName);
        // Only the exact name "TaskComplete" marks a completion event, which changes how the queue
        // treats a failed upload of it.
        evt.isCompletion = "TaskComplete".equals(eventName);

        try {
            evt.save();
        } catch (Throwable ex) {
            FileLogger.logError(ex, BaseApplication.appContext.getString(StringIds.business_error_saving_event, evt.toString()));
            // Any save failure is logged and rethrown as FailedToSaveEventException with the cause
            // attached, and the event is not enqueued.
            throw new FailedToSaveEventException(BaseApplication.appContext.getString(StringIds.business_error_saving_event, ex.getMessage()), ex);
        }

        FileLogger.log(null, LogSeverity.Trace, String.format("Saved %1$s event for task %2$s", temp.messageName, instance.taskId.toString()), null);
        FileLogger.log("TaskEventManager", LogSeverity.Trace, String.format("RemoteConnectionState: %1$s", RemoteConnectionState.getInstance().connectionState), null);

        // If the queue is stopping or has stopped, this throws IllegalStateException after the
        // file is already saved.
        queue.enqueue(evt);
    }


    /**
     * Turns string content into a TaskData payload, compressing it only when the policy returns
     * true.
     */
    public class PayloadBuilder {

        public Transform<String, Boolean> compressionPolicy;

        public PayloadBuilder(Transform<String, Boolean> comparator) {

            this.compressionPolicy = comparator;
        }

        @SneakyThrows
        public TaskData serialize(String content, FormatType format) {
            TaskData payload = new TaskData();

            // The bytes are always UTF-8, so the policy works on character length while the
            // payload holds byte length.
            payload.data = content.getBytes("UTF-8");

            payload.compressed = compressionPolicy.apply(content).booleanValue();
            payload.format = format;

            if (payload.compressed) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                try {
                    // Writes the compressed form of the raw bytes into the stream; the compressed
                    // bytes then replace data.
                    AppFiles.compress(stream, payload.data);
                } finally {
                    stream.close();
                }
                payload.data = stream.toByteArray();
            }

            return payload;
        }
    }

    /**
     * Pairs a direct send request with the form callback that receives its result.
     */
    public class PendingRequest   {
        public app.task.requests.SendRequest event;
        public EventCallback callback;



        public PendingRequest(app.task.requests.SendRequest event, EventCallback callback) {
            this.event = event;
            this.callback = callback;
        }
    }

    /**
     * Compression policy: content of 257 characters or more is compressed, while 256 or fewer is
     * sent as plain UTF-8.
     */
    public PayloadBuilder serializer = new PayloadBuilder(
            new Transform<String, Boolean>() {
                @Override
                public Boolean apply(String content) {
                    return content.length() > 256;
                }
            }
    );

}
