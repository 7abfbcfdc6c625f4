/*
 * Notification subscriber created with the name "UserProperties". It refreshes the current
 * account's profile on a background thread and publishes the notification without waiting.
 */
package app.resources3;

import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.resources2.NotificationSubscriber;
import app.sync.notification.NotificationInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserPropertiesTask extends NotificationSubscriber {

    public UserPropertiesTask() {
        super("UserProperties");
    }

    @Override
    public void execute(NotificationInfo notification)
    {
        // One single-thread executor per notification; shutdown lets the queued refresh finish but
        // accepts no more work.
        ExecutorService exec = Executors.newSingleThreadExecutor();
        exec.execute(new UserPropertiesRunnable(notification));
        exec.shutdown();
        publish(notification);
    }

    public class UserPropertiesRunnable implements Runnable{
        public UserPropertiesRunnable(NotificationInfo request){
            this.request = request;
        }

        @Override
        public void run() {
            CredentialsManager manager;
            AccountCredentials account;
            manager = CredentialsManager.instance;
            // Credentials are read when the job runs, not when the notification arrives. They must
            // be non-null, or refreshProfile fails with a NullPointerException.
            account = manager.credentials;
            // Only IllegalStateException is caught and printed; any other exception leaves run.
            try {
                account.refreshProfile();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        public NotificationInfo request;
    }
}
