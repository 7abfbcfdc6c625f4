/*
 * Shows the send_logs screen and at once starts a worker thread that uploads logs, archives the
 * current log, then uploads again. Success closes the screen; failure logs the error and switches
 * the view to its failed state, where Retry starts a fresh thread. The email button instead
 * archives the logs and mails the log files. uploadThread holds the running worker and is cleared
 * when the upload finishes or the activity stops.
 */
package com.renvaro.selfservice;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.task.requests.UploadLog;
import app.util.AppFiles;

import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;

import com.renvaro.selfservice.b3living.R;

import java.io.File;
import java.io.IOException;

public class UploadLogsActivity
        extends
        app.dialog.BaseMenuActivity

{
    public static final String TAG = UploadLogsActivity.class.getName();
    /**
     * Set by startLogUpload, and set back to null by onUploadFinished or onStop.
     */
    public Thread uploadThread;
    public String logMessage = "";


    //region UI management

    public void setViewVisible(View view, boolean visible)
    {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Called on the worker thread, so it clears uploadThread there and then moves to the UI thread
     * to finish the screen or show the failure.
     */
    public void onUploadFinished(final boolean success, final Throwable error)
    {
        uploadThread = null;
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (success)
                {
                    finish();
                }
                else
                    {
                        // report the error
                        app.logging.FileLogger.logError(TAG, error);
                        // This already runs on the UI thread, so the nested runOnUiThread runs the
                        // updater straight away. It uses false, where the worker used true when
                        // the upload began.
                        runOnUiThread(new app.resources3.UploadLogsViewUpdater(UploadLogsActivity.this, false));
                    }
                }
        });

    }

    public void retryButton_clicked (View view)
    {
        startLogUpload();
    }

    public void cancelButton_clicked (View view)
    {
        finish();
    }

    public void emailLogsButton_clicked (View view)
    {
        // Archiving first means the log currently being written is included in the files gathered
        // below.
        app.logging.FileLogger.archiveLogSafely();

        File[] files;
        String emailSubject = "";
        String emailMessageBody = "";
        AccountCredentials accountCredentials = CredentialsManager.instance.credentials;
        // With no saved credentials, the subject and body use the name "Unknown".
        String username = (accountCredentials == null) ? "Unknown" : accountCredentials.account.name;

        emailSubject = getString(R.string.email_logs_subject, username);
        emailMessageBody = getString(R.string.email_logs_message, username);

        try
        {
            files = AppFiles.getLogFiles();

            if (files != null && files.length != 0)
            {
                AppFiles.sendEmail(UploadLogsActivity.this, null, emailSubject, emailMessageBody, files);
            } else
            {
                Toast.makeText(this, getString(app.resources2.StringIds.error_emailing_logs_no_files), Toast.LENGTH_LONG).show();
            }
        } catch (IOException ex)
        {
            Toast.makeText(this, getString(app.resources2.StringIds.error_emailing_logs, ex.getMessage()), Toast.LENGTH_LONG).show();
        }

        // The screen closes after every attempt, whether the email was sent, there were no files,
        // or an IOException occurred.
        finish();
    }

    //endregion

    /***
     * Starts the upload thread
     */
    public final void startLogUpload()
    {
        uploadThread = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    runOnUiThread(new app.resources3.UploadLogsViewUpdater(UploadLogsActivity.this, true));
                    // The first sync runs before the archive and the second runs after it, so the
                    // log archived in between is sent in the same run. Catching Throwable routes
                    // any failure, including errors, into the failure path.
                    UploadLog.syncLogs();
                    //force archiving of the previous logs
                    app.logging.FileLogger.archiveLogSafely();
                    //resend previous archives
                    UploadLog.syncLogs();
                } catch (Throwable e)
                {
                    onUploadFinished(false, e);
                    return;
                }

                //finished
                onUploadFinished(true, null);
            }
        });
        Log.i("1stTouch", "Starting log upload thread");
        uploadThread.start();
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_logs);
        // State saved by the system takes priority over the launching intent's extras. Without a
        // "message" key, logMessage stays "".
        Bundle bundle = savedInstanceState;
        if (bundle == null)
            bundle = this.getIntent().getExtras();
        if (bundle != null && bundle.containsKey("message"))
            logMessage = bundle.getString("message");

        runOnUiThread(new app.resources3.UploadMessageUpdater(this, logMessage));
        startLogUpload();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        if (uploadThread != null)
        {
            Log.i("1stTouch", "Interrupting log upload thread");
            // interrupt() only signals the worker; it stops only if UploadLog reacts to the
            // interrupt.
            uploadThread.interrupt();
            uploadThread = null;
        }
    }
}
