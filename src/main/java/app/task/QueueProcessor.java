/*
 * Runs a task event queue's processing loop as a Runnable and keeps any exception from escaping
 * the worker thread. A failure is logged at error level, its stack is logged at trace level, and
 * it is also sent to Crashlytics when the crash-report feature flag is on.
 */
package app.task;

import app.discovery.SettingsStore;
import app.logging.FileLogger;
import app.services.logging.LogSeverity;

public class QueueProcessor implements Runnable {


    public final TaskEventQueue queue;

    public QueueProcessor(TaskEventQueue queue) {

        this.queue = queue;
    }

    @Override
    public void run() {
        try{
            TaskEventQueue.processQueue(queue);
        }
        catch(Exception ex){
            FileLogger.log("TaskEventQueue", LogSeverity.Error, "TaskEventQueue: Processing events failure", null);
            FileLogger.log("TaskEventQueue", LogSeverity.Trace, ex, null, null);
            Boolean reportCrashes = SettingsStore.FeatureFlags.getCrashReportsEnabled();
            // A null flag counts as off, so nothing is reported when the setting was never stored.
            if(reportCrashes != null && reportCrashes.booleanValue()){
                com.crashlytics.android.Crashlytics.logException(ex);
            }
        }
    }
}
