package app.resources3;

import android.widget.TextView;

import com.renvaro.selfservice.UploadLogsActivity;
import com.renvaro.selfservice.b3living.R;

import app.util.AppFiles;

/**
 * Sets the message text. The current text is left as is when the view is absent or the message
 * is null or empty.
 */
public class UploadMessageUpdater implements Runnable {
    public UploadMessageUpdater(UploadLogsActivity activity, String message){
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        TextView text = (TextView) activity.findViewById(R.id.message);
        if (text != null && !AppFiles.isNullOrEmpty(message))
            text.setText(message);
    }

    public final UploadLogsActivity activity;
    public final String message;
}
