/*
 * Switches the upload-logs screen between busy and idle. When busy, the progress indicator and
 * message show while the error, retry and email views hide; when idle, the reverse holds. A busy
 * update also queues an UploadMessageUpdater with the activity's current logMessage.
 */
package app.resources3;

import android.view.View;

import com.renvaro.selfservice.UploadLogsActivity;
import com.renvaro.selfservice.b3living.R;

public class UploadLogsViewUpdater implements Runnable {
    public UploadLogsViewUpdater(UploadLogsActivity activity, boolean busy){
        this.activity = activity;
        this.busy = busy;
    }

    @Override
    public void run() {
        View progress = activity.findViewById(R.id.progress);
        View message = activity.findViewById(R.id.message);
        View error = activity.findViewById(R.id.error_message);
        View retry = activity.findViewById(R.id.retry);
        View email = activity.findViewById(R.id.email_logs);

        activity.setViewVisible(progress, busy);
        activity.setViewVisible(message, busy);
        activity.setViewVisible(error, !busy);
        activity.setViewVisible(retry, !busy);
        activity.setViewVisible(email, !busy);

        if (busy)
            activity.runOnUiThread(new UploadMessageUpdater(activity, activity.logMessage));
    }

    public final UploadLogsActivity activity;
    public final boolean busy;
}
