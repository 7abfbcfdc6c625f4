package app.resources2;

import android.content.Context;

import app.dialog.BaseApplication;
import app.logging.FileLogger;
import app.logging.ResourceFileManager;
import app.services.logging.LogSeverity;
import app.task.requests.CommsScheduler;
import app.task.requests.RegisterExternalNotificationClient;

import b.t.z;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds notification subscribers and queue names for the whole process; until initialize runs,
 * instance is null.
 */
public class NotificationManager2
{
    public static NotificationManager2 instance;
    /**
     * Each call replaces the instance, and the subscribers registered on the old one are dropped.
     */
    public static void initialize(Context context) { instance = new NotificationManager2(); }
    public static NotificationManager2 getInstance() { return instance; }

    /**
     * Keyed by subscription name; NotificationSubscriber refuses a second subscriber with the same
     * name.
     */
    public HashMap<String, ComplexType> subscribers =
            new HashMap<String, ComplexType>();

    /**
     * A single worker thread sends token registrations one at a time, in the order the callbacks
     * hand them over.
     */
    public ExecutorService executor =
            Executors.newSingleThreadExecutor();

    public void registerUser(String userName)
    {
        FileLogger.log("h", LogSeverity.Trace,
                String.format("Registering user %1$s for notifications", userName), (String[]) null);

        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();

        c.d.a.b.m.f_2<c.d.b.j.a_2> instanceIdResult =
                instanceId.a(c.d.b.j.k.a(instanceId.b_4), "*");

        // Once the instance id is available, register its token with the server.
        c.d.a.b.m.c_2<c.d.b.j.a_2> listener = new c.d.a.b.m.c_2<c.d.b.j.a_2>()
        {
            @Override
            public void a(c.d.a.b.m.f_2<c.d.b.j.a_2> task)
            {
                // Sending runs on executor rather than inside the completion callback.
                Runnable taskRunner = new Runnable()
                {
                    public void run()
                    {
                        c.d.b.j.a_2 id = task.b();

                        RegisterExternalNotificationClient registerClient =
                                new RegisterExternalNotificationClient(id.a());

                        CommsScheduler.Instance.send(registerClient);
                    }
                };

                executor.execute(taskRunner);
            }
        };

        ((c.d.a.b.m.b0) instanceIdResult).a(c.d.a.b.m.h_2.a, listener);
    }

    /**
     * Queue names found on disk at construction; also serves as the lock for that scan.
     */
    public Set<String> queueNames = new HashSet<String>();

    public NotificationManager2()
    {
        HashMap<String, java.util.concurrent.Future<?>> jobs =
                new HashMap<String, java.util.concurrent.Future<?>>();

        // queueNames is already set here, because field initializers run before the constructor
        // body wherever they appear in the file.
        synchronized( queueNames )
        {
            // The scratch directory is shared static state; it is set only if nothing has set it
            // before.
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

                // Each entry name, passed through z.f with ".", becomes a queue name; repeated
                // names collapse in the set.
                for (File formEntry : directories)
                {
                    String name =
                            z.f(formEntry.getName(), ".");

                    queueNames.add(name);
                }
            }
        }
    }
}
