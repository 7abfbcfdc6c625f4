/*
 * Process-wide notification manager. initialize creates the shared instance, which holds named
 * subscribers, a set of queue names and a one-thread executor. Construction scans
 * ResourceFileManager.scratchDir, setting it to NotificationQueues under the data directory when
 * unset, and records each entry's name prefix as a queue name. registerUser asks Firebase Instance
 * ID for the device token and gets the result on the main thread. It then moves the work to the
 * executor, which sends a successful token to the server via CommsScheduler.
 * NotificationSubscriber constructors register here, so initialize must run before any subscriber
 * is created.
 */
package app.resources2;

import android.content.Context;

import app.dialog.BaseApplication;
import app.logging.FileLogger;
import app.logging.ResourceFileManager;
import app.services.logging.LogSeverity;
import app.task.requests.CommsScheduler;
import app.task.requests.RegisterExternalNotificationClient;

import app.util.AppFiles;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotificationManager2
{
    /**
     * Null until initialize runs; getInstance and NotificationSubscriber read it directly.
     */
    public static NotificationManager2 instance;
    /**
     * Each call replaces the shared instance with a fresh one, so subscribers and queue names held
     * by the earlier instance are no longer reachable through instance.
     */
    public static void initialize(Context context) { instance = new NotificationManager2(); }
    public static NotificationManager2 getInstance() { return instance; }

    /**
     * Keyed by subscription name; NotificationSubscriber refuses a second subscriber under the
     * same key.
     */
    public HashMap<String, ComplexType> subscribers =
            new HashMap<String, ComplexType>();

    /**
     * A single thread, so registration tasks run one at a time in submission order.
     */
    public ExecutorService executor =
            Executors.newSingleThreadExecutor();

    /**
     * Returns at once; the token lookup and server registration finish asynchronously. userName
     * appears only in the trace log.
     */
    public void registerUser(String userName)
    {
        FileLogger.log("Notifications", LogSeverity.Trace,
                String.format("Registering user %1$s for notifications", userName), null);

        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();

        Task<InstanceIdResult> instanceIdResult =
                instanceId.getInstanceId();

        // Once the instance id is available, register its token with the server.
        OnCompleteListener<InstanceIdResult> listener = new OnCompleteListener<InstanceIdResult>()
        {
            @Override
            public void onComplete(Task<InstanceIdResult> task)
            {
                // The listener is called on the main thread, so the work is moved to the executor
                // to keep the send off that thread.
                Runnable taskRunner = new Runnable()
                {
                    public void run()
                    {
                        // A failed lookup is logged at Trace level and nothing is sent; no retry
                        // is scheduled here.
                        if (!task.isSuccessful())
                        {
                            FileLogger.log("Notifications", LogSeverity.Trace,
                                    "Instance id unavailable; notification registration skipped", (String[]) null);
                            return;
                        }

                        // Reached only for a successful task, so the result is present.
                        InstanceIdResult id = task.getResult();

                        RegisterExternalNotificationClient registerClient =
                                new RegisterExternalNotificationClient(id.getToken());

                        CommsScheduler.Instance.send(registerClient);
                    }
                };

                executor.execute(taskRunner);
            }
        };

        instanceIdResult.addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);
    }

    /**
     * Filled in the constructor while holding its own lock.
     */
    public Set<String> queueNames = new HashSet<String>();

    public NotificationManager2()
    {
        HashMap<String, java.util.concurrent.Future<?>> jobs =
                new HashMap<String, java.util.concurrent.Future<?>>();

        // Field initializers run before this body, so queueNames already exists when it is locked.
        synchronized( queueNames )
        {
            // Sets the shared ResourceFileManager.scratchDir only when nothing has set it yet, so
            // an earlier value decides which directory is scanned.
            if( ResourceFileManager.scratchDir == null)
            {
                ResourceFileManager.scratchDir = new File(BaseApplication.getDataDirectory(), "NotificationQueues");
            }

            if( ResourceFileManager.scratchDir.exists() )
            {
                if( ResourceFileManager.scratchDir == null)
                {
                    ResourceFileManager.scratchDir = new File(BaseApplication.getDataDirectory(), "NotificationQueues");
                }

                File directories[] =
                        ResourceFileManager.scratchDir.listFiles();

                // Each entry name, up to its "." (AppFiles.substringBefore), becomes a queue name;
                // repeated names collapse in the set.
                for (File formEntry : directories)
                {
                    // For example, entries "orders.q" and "orders.tmp" both yield "orders".
                    String name =
                            AppFiles.substringBefore(formEntry.getName(), ".");

                    queueNames.add(name);
                }
            }
        }
    }
}
