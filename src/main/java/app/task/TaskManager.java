/*
 * Keeps the device's task list in memory, loaded from .task files in a per-account folder, and
 * moves each task between the active list and a list of completed tasks waiting for upload. Tasks
 * report status changes through onPropertyChanged. On completion, the working task is serialized
 * with the static callbackHandler and a TaskComplete event is queued on TaskEventManager. Signals
 * from that manager then either delete an uploaded task or restore a failed one to the active
 * list. taskList is created and loaded under lock.
 */
package app.task;

import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.dialog.BaseApplication;
import app.discovery.SettingsStore;
import app.form.model.FormMarker;
import app.logging.FileLogger;
import app.resources2.StringIds;
import app.services.logging.LogSeverity;
import app.signature.AccountName;
import app.signature.CancelableChangeEvent;
import app.signature.ChangeEvent;
import app.signature.ObservableList;
import app.signature.PatternFileFilter;
import app.signature.PropertyListener;
import app.task.callback.TaskCallbackHandler;
import app.taskqueue.soap.FormatType;
import com.crashlytics.android.Crashlytics;
import com.renvaro.exceptions.CouldNotCreateDirectoryStructureException;
import org.joda.time.DateTime;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Listens to tasks for property changes and to TaskEventManager for task-id signals.
 */
@SuppressWarnings("WeakerAccess")
public class TaskManager
    implements
    TaskCompletionIdListener,
    TaskIdCallback,
    PropertyListener
{

    /**
     * Sets the handler used to serialize completed tasks.
     *
     * @param callbackHandler The handler responsible for serializing task data
     */
    public static void setHandler(TaskCallbackHandler callbackHandler)
    {
        TaskManager.callbackHandler = callbackHandler;
    }

    /**
     * Returns the folder that holds task files. When nobody is signed in and the task has no
     * userName, it is the cached shared Tasks folder. Otherwise it is Tasks/ plus the lower-cased
     * user name, taken from the task if it has one and from the signed-in account if not. Example:
     * userName "JSmith" gives Tasks/jsmith. The subfolder is created if missing.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static File getTaskDirectory(Task task)
    {
        CredentialsManager cm = CredentialsManager.instance;
        AccountCredentials credentials = cm.credentials;
        
        boolean usedUserName = task != null && task.userName != null;

        if (!cm.hasCredentials())
        {
            cm.isConfigured();
            if (!usedUserName)
            {
                if (TaskManager.tasksDirectory == null)
                    TaskManager.tasksDirectory = new File(BaseApplication.getDataDirectory(), "Tasks");

                return TaskManager.tasksDirectory;
            }
        }
        
        // Lower-casing with a fixed locale keeps the folder name the same whatever the device
        // language is.
        final String folderName = (usedUserName ? task.userName : credentials.account.name).toLowerCase(Locale.ENGLISH);
        File taskDir = new File(BaseApplication.getDataDirectory(), "Tasks/" + folderName);
        if (!taskDir.exists())
            taskDir.mkdir();
        return taskDir;

    }

    /**
     * Gets the directory in which in-progress tasks are stored on the device.
     *
     * @return A {@code File} object indicating where on the device the in-progress tasks are stored
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static File getInProgressDirectory()
    {
        CredentialsManager cm = CredentialsManager.instance;
        AccountCredentials credentials = cm.credentials;

        if (!cm.hasCredentials())
        {
            cm.isConfigured();
            if (TaskManager.inProgressDirectory == null)
                TaskManager.inProgressDirectory = new File(BaseApplication.getDataDirectory(), "InProgressTasks");

            return TaskManager.inProgressDirectory;
        }

        // Unlike getTaskDirectory, only the signed-in account's name is used here.
        final String folderName = credentials.account.name.toLowerCase(Locale.ENGLISH);
        File taskDir = new File(BaseApplication.getDataDirectory(), "InProgressTasks/" + folderName);
        if (!taskDir.exists())
            taskDir.mkdir();

        return taskDir;
    }

    /**
     * Returns an observable collection of tasks
     * @return A {@link ObservableList list of tasks}
     */
    @SuppressWarnings("UnusedReturnValue")
    public ObservableList<Task> getTasks()
    {
        // As in loadFromDisk, the directory is found before the lock is taken.
        File[] files = this.taskList == null ? TaskManager.getTaskDirectory(null).listFiles(new PatternFileFilter("*.task")) : null;
        synchronized (this.lock)
        {
            // Checked again under the lock; if the list was created in the meantime, the listed
            // files are not used.
            if (this.taskList == null)
            {
                this.taskList = new ObservableList<>();
                this.loadTasks(files);
            }
            return this.taskList;
        }
    }

    /**
     * Loads the list on first use, then scans it in order; returns null when no task has that
     * taskId.
     */
    public Task findTask(UUID taskId)
    {
        ObservableList<Task> tasks = this.getTasks();

        for (Task task : tasks)
        {
            if (task.taskId.equals(taskId))
                return task;
        }
        return null;
    }

    /**
     * Brings the in-memory lists into line with the given files; it must be called under lock with
     * taskList already created. unloadedTasks starts with every known id. Each file whose id is
     * known is struck off, and each new one is loaded, so the ids left at the end belong to tasks
     * whose files are gone, and those tasks are removed. Example: known {A, B} and files for B and
     * C load C and remove A.
     */
    public final void loadTasks(File[] files)
    {
        Set<UUID> unloadedTasks = new HashSet<>();
        for (Task task : this.taskList)
            unloadedTasks.add(task.taskId);

        for (Task task : this.completedTasks)
            unloadedTasks.add(task.taskId);

        for (File file : files)
        {
            // check if the file relates to a existing task
            try
            {
                Task task = new Task(file);
                if (!unloadedTasks.contains(task.taskId))
                {
                    AccountCredentials credentials = CredentialsManager.instance.credentials;
                    // A task owned by another user is skipped, and its file is kept.
                    if (credentials != null && !credentials.userName.equals(new AccountName(task.userName)))
                        continue;

                    if (task.isComplete())
                    {
                        FileLogger.log(null, LogSeverity.Information, "TaskManager: Loaded completed task " + task.taskId.toString(), null);
                        this.completedTasks.add(task);
                    }
                    else
                    {
                        FileLogger.log(null, LogSeverity.Information, "TaskManager: Loaded task " + task.taskId.toString(), null);
                        this.addTask(task);
                    }
                }
                else
                {
                    unloadedTasks.remove(task.taskId);
                    FileLogger.log(null, LogSeverity.Trace, "TaskManager: Task " + task.taskId.toString() + " is already loaded", null);
                }
            }
            catch (Exception e)
            {
                // A file that cannot be read as a task is reported and then deleted, so it is not
                // tried again on every load.
                Boolean crashReportsEnabled = SettingsStore.FeatureFlags.getCrashReportsEnabled();
                if (crashReportsEnabled != null && crashReportsEnabled)
                    Crashlytics.logException(e);

                FileLogger.logError(e, new StringBuilder("Unable to load task file: ")
                    .append(file.getName())
                    .append(" (")
                    .append(new DateTime(file.lastModified()).toString("dd/MM/yyyy HH:mm:ss"))
                    .append("), deleting file")
                    .toString());
                file.delete();
            }
        }

        // Remove tasks whose files are no longer present
        List<Task> toDelete = new ArrayList<>();
        for (Task task : this.taskList)
        {
            if (unloadedTasks.contains(task.taskId))
            {
                toDelete.add(task);
                FileLogger.log(null, LogSeverity.Trace, new StringBuilder("TaskManager: Removing task ").append(task.taskId.toString()).toString(), null);
            }
        }
        this.taskList.removeAll(toDelete);

        toDelete.clear();;
        for (Task task : this.completedTasks)
        {
            if (unloadedTasks.contains(task.taskId))
            {
                toDelete.add(task);
                FileLogger.log(null, LogSeverity.Trace, new StringBuilder("TaskManager: Removing completed task ").append(task.taskId.toString()).toString(), null);
            }
        }
        this.completedTasks.removeAll(toDelete);

        // Ensure all completed tasks have a task completion event.
        if (this.completedTasks.size() > 0)
        {
            // Blocks, polling every 500 ms, until the event queue has loaded; an interrupt is
            // swallowed and the wait goes on.
            while (!TaskEventManager.Instance.isLoaded())
            {
                try
                {
                    FileLogger.log(null, LogSeverity.Trace, "Waiting 500ms for task events to load...", null);
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {

                }
            }

            // Gathers the local task ids of the current and pending completion events, so that
            // only completed tasks without one get a new event.
            List<UUID> taskWithEvents = new ArrayList<>();
            TaskEvent taskEvent = TaskEventManager.Instance.queue.currentEvent;
            if (taskEvent != null && taskEvent.isCompletion)
                taskWithEvents.add(taskEvent.localTaskId);

            for (TaskEvent event : TaskEventManager.Instance.queue.getPendingEvents())
            {
                if (event.isCompletion)
                {
                    if (!taskWithEvents.contains(event.localTaskId))
                        taskWithEvents.add(event.localTaskId);
                }
            }

            for (Task completedTask : this.completedTasks)
            {
                if (!taskWithEvents.contains(completedTask.taskId))
                {
                    FileLogger.log(null, LogSeverity.Trace, new StringBuilder("Creating task completion event for task ").append(completedTask.taskId).toString(), null);
                    // no event so try and re-create it
                    try
                    {
                        String taskData = TaskManager.callbackHandler.serialize(completedTask.getCurrentWorkingTask());
                        FormatType dataFormat = FormatType.Json;

                        TaskEventManager.Instance.saveEvent(completedTask.getCurrentWorkingTask(), TaskEventManager.Instance.serializer.serialize(taskData, dataFormat), new DateTime(), "TaskComplete");
                    }
                    catch (Throwable throwable)
                    {
                        // If the event cannot be made, the task is observed and saved again,
                        // appended to the active list, and completionNotifier listeners are told.
                        FileLogger.logError(throwable, "Unable to send completion event for task %1$s", completedTask.getCurrentWorkingTask().taskId.toString());
                        completedTask.addListener(this);
                        completedTask.startSaving();
                        this.taskList.add(this.taskList.size(), completedTask);

                        if (this.completionNotifier.hasListeners())
                            this.completionNotifier.dispatch(new EventObject(completedTask));
                    }
                }
            }
        }
    }

    /**
     * Removes the completed task with the signalled id from completedTasks and deletes it. task is
     * reset to null on each non-match, so it is non-null after the loop only on a match. An
     * unknown id changes nothing but is still logged.
     */
    @Override
    public void onTaskIdCompleted(ChangeEvent<UUID> e)
    {
        Task task = null;
        int index;
        for (index = 0; index < this.completedTasks.size(); index++)
        {
            task = this.completedTasks.get(index);
            if (task.taskId.equals(e.value))
                break;
            task = null;
        }

        if (task != null)
        {
            this.completedTasks.remove(index);
            task.delete();
        }

        FileLogger.log(null, LogSeverity.Information, new StringBuilder("TaskManager: deleting uploaded task ").append(e.value.toString()).toString(), null);
    }

    public void loadFromDisk()
    {
        // The directory is found before the lock is taken. Finding it takes the credentials
        // manager's lock, which that manager holds while its listeners reload here, so taking the
        // two locks in the other order would deadlock a sign-out.
        File[] files = TaskManager.getTaskDirectory(null).listFiles(new PatternFileFilter("*.task"));
        synchronized (this.lock)
        {
            // Unlike getTasks, an existing list is kept and reloaded, so this call picks up files
            // that were added or removed.
            if (this.taskList == null)
                this.taskList = new ObservableList<>();

            this.loadTasks(files);
        }
    }

    /**
     * Builds the dispatchers and registers with both TaskEventManager signals, which reach this
     * object through its TaskCompletionIdListener and TaskIdCallback methods.
     */
    public TaskManager()
    {
        new TaskEventDispatcher();
        this.taskFilter = new ResourceChangeDispatcher();
        this.acceptor = new ResourceDownloadListenerDispatcher();
        new ResourceListenerDispatcher();
        this.completionNotifier = new TaskListenerAdapter();

        // register for notifications from the task event manager
        TaskEventManager.Instance.sendSignal.listeners.add(this);
        TaskEventManager.Instance.receiveSignal.listeners.add(this);
    }

    /**
     * Appends the task and listens to it, so that its status changes reach onPropertyChanged.
     */
    public final void addTask(Task task)
    {
        this.taskList.add(this.taskList.size(), task);
        task.addListener(this);
    }

    /**
     * Reacts to a task's status. A completing task leaves the active list. A completed one is
     * passed to taskFilter listeners, stops being observed, moves to completedTasks and gets a
     * TaskComplete event. A deleted one is removed.
     */
    @Override
    public void onPropertyChanged(PropertyChangeEvent e)
    {
        Task task = (Task) e.getSource();
        if (task.status == TaskState.Completing)
        {
            // The task is still observed, so its later change to complete arrives here again, by
            // which time it is no longer in taskList.
            this.taskList.remove(task);
        }
        else if (task.isComplete())
        {
            WorkingTask workingTask = task.getCurrentWorkingTask();

            if (this.taskFilter.hasListeners())
            {
                ChangeEvent<WorkingTask> cevent = new ChangeEvent<>(this, workingTask);
                this.taskFilter.dispatch(cevent);
            }

            // Remove self from listeners
            task.removeListener(this);

            this.completedTasks.add(task);
            try
            {
                String xml = TaskManager.callbackHandler.serialize(workingTask);
                FormatType format = FormatType.Json;

                TaskEventManager.Instance.saveEvent(workingTask, TaskEventManager.Instance.serializer.serialize(xml, format), new DateTime(), "TaskComplete");
            }
            catch (Throwable throwable)
            {
                // On failure the move is undone: the task leaves completedTasks, is observed and
                // saved again, goes back to the end of taskList, and completionNotifier listeners
                // are told.
                FileLogger.logError(throwable, "Unable to send completion event for task %1$s", workingTask.taskId.toString());
                this.completedTasks.remove(task);
                task.addListener(this);
                task.startSaving();
                this.taskList.add(this.taskList.size(), task);

                if (this.completionNotifier.hasListeners())
                    this.completionNotifier.dispatch(new EventObject(task));
            }
        }
        else if (task.isDeleted())
        {
            this.taskList.remove(task);
        }
    }

    /**
     * Asks the registered listeners whether an {@link FormMarker item} is accepted.
     *
     * @param item The item to check
     * @return {@code false} if a listener cancelled the event, otherwise {@code true}
     */
    public boolean checkFilter(FormMarker item)
    {
        // With no listeners, every item is accepted.
        if (!this.acceptor.hasListeners())
            return true;

        // The event starts uncancelled; any listener can set cancelled to reject the item.
        CancelableChangeEvent<FormMarker> submitEvent = new CancelableChangeEvent<FormMarker>(this, item, false);
        this.acceptor.dispatch(submitEvent);

        return !submitEvent.cancelled;
    }

    /**
     * Restores a completed task whose upload failed back into the task list
     *
     * @param e A {@link ChangeEvent value-change event} which contains the {@link UUID} of the task
     */
    @Override
    public void onTaskId(ChangeEvent<UUID> e)
    {
        FileLogger.log(null, LogSeverity.Information, new StringBuilder("TaskManager: restoring uploaded failed task ").append(e.value.toString()).toString(), null);

        Task task = null;
        int index = -1;
        for (int i = 0; i < this.completedTasks.size(); i++)
        {
            Task tmp = this.completedTasks.get(i);
            if (tmp.taskId.equals(e.value))
            {
                index = i;
                task = tmp;
                break;
            }
        }

        // An unknown id does nothing beyond the log line. A match goes back to the end of
        // taskList, observed and saving again.
        if (task != null)
        {
            this.completedTasks.remove(index);
            task.addListener(this);
            task.startSaving();
            this.taskList.add(this.taskList.size(), task);

            if (this.completionNotifier.hasListeners())
                this.completionNotifier.dispatch(new EventObject(task));
        }
    }

    /**
     * Throws CouldNotCreateDirectoryStructureException, naming dirName, when dir is null, or
     * naming its path when it is missing and mkdir fails; an existing directory passes. mkdir
     * makes only the last level, so the parent must already exist.
     */
    public static void ensureDirectory(File dir, String dirName) throws CouldNotCreateDirectoryStructureException
    {
        try
        {
            if (dir == null)
                throw new CouldNotCreateDirectoryStructureException(String.format(BaseApplication.appContext.getString(StringIds.business_couldNotCreateDirectory), dirName));

            if (!dir.exists() && !dir.mkdir())
                throw new CouldNotCreateDirectoryStructureException(String.format(BaseApplication.appContext.getString(StringIds.business_couldNotCreateDirectory), dir.getPath()));
        }
        catch (Throwable error)
        {
            // Any throwable, including this method's own exception, is rethrown as it is through
            // sneakyThrow.
            throw TaskManager.<RuntimeException>sneakyThrow(error);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    /**
     * Completed tasks waiting for their completion event to be uploaded, kept apart from taskList.
     */
    public List<Task> completedTasks = new ArrayList<>();

    /**
     * Turns a completed working task into the text given to the event serializer; set by
     * setHandler.
     */
    public static TaskCallbackHandler callbackHandler;

    /**
     * Cached shared in-progress folder used while nobody is signed in.
     */
    public static File inProgressDirectory;

    public static TaskResourceFactory defaultSettings = new TaskResourceFactory();

    /**
     * Guards the creation and loading of taskList.
     */
    public Object lock = new Object();

    /**
     * Told about each working task that completes, before its event is saved.
     */
    @SuppressWarnings("CanBeFinal")
    public ResourceChangeDispatcher taskFilter;

    /** Observable collections, properties & events */
    public ObservableList<Task> taskList;

    /**
     * Consulted by checkFilter.
     */
    public ResourceDownloadListenerDispatcher acceptor;

    /**
     * Told when a task goes back from completedTasks to the active list.
     */
    public TaskListenerAdapter completionNotifier;

    /**
     * Cached shared Tasks folder used while nobody is signed in and the task has no userName.
     */
    public static File tasksDirectory;
}
