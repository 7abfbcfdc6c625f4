/*
 * Notification subscriber created with the name "RequestLog". It runs a log sync, an archive and a
 * second sync on a background thread, then publishes the notification.
 */
package app.resources3;

import app.logging.FileLogger;
import app.resources2.NotificationSubscriber;
import app.sync.notification.NotificationInfo;

import app.task.requests.UploadLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestLogTask extends NotificationSubscriber {

    public RequestLogTask() {
        super("RequestLog");
    }

    @Override
    public void execute(NotificationInfo notification) {
        // A fresh single-thread executor is made for each notification. shutdown lets the queued
        // job finish, and publish runs without waiting for it.
        ExecutorService exec = Executors.newSingleThreadExecutor();
        exec.execute(new LogRequestRunnable(notification));
        exec.shutdown();
        publish(notification);
    }

    public class LogRequestRunnable implements Runnable{
        public LogRequestRunnable(NotificationInfo request){
            this.request = request;
        }

        @Override
        public void run() {
            // Any Throwable from either sync or from the archive silently stops the remaining
            // steps.
            try {
                UploadLog.syncLogs();
                FileLogger.archiveLogSafely();
                UploadLog.syncLogs();
            } catch (Throwable e){
                // failures are ignored
            }
        }

        public NotificationInfo request;
    }
}
