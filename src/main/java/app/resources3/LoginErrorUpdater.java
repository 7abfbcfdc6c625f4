/*
 * Switches the login screen into its error state after a failed connection or login. run closes
 * the progress dialog, hides the logo and shows the error area. It then picks a title and message
 * from the ConnectionFailure: a validation result first, then codes on a ServiceFaultException,
 * then any other FaultException, and otherwise a connection error. It changes views, so it belongs
 * on the UI thread.
 */
package app.resources3;

import android.view.View;
import android.widget.TextView;

import app.resources2.ConnectionFailure;

import com.renvaro.selfservice.LoginActivity;
import com.renvaro.selfservice.b3living.R;
import com.renvaro.services.FaultException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.identity.NonRetryableAuthException;

public class LoginErrorUpdater implements Runnable {
    public LoginErrorUpdater(LoginActivity.LoginTask loginTask, ConnectionFailure result){
        this.loginTask = loginTask;
        this.result = result;
    }

    @Override
    public void run() {
        // runOnUiThread runs the dismisser at once when already on the UI thread and queues it
        // otherwise.
        loginTask.activity.runOnUiThread(new LoginProgressDismisser(loginTask));

        loginTask.activity.findViewById(R.id.companyLogo).setVisibility(View.GONE);
        loginTask.activity.findViewById(R.id.login_error).setVisibility(View.VISIBLE);

        // A validation result takes priority over any cause and ends the method with the
        // client-version-incompatible texts.
        if (result.validationResult != null) {
            ((TextView)loginTask.activity.findViewById(R.id.login_error_title)).setText(R.string.login_client_version_incompatible);
            ((TextView)loginTask.activity.findViewById(R.id.login_error_message)).setText(R.string.login_unable_to_connect_to_server_message);
            return;
        }

        // Unwraps one level so that the wrapped fault decides the message. A null cause, or one of
        // neither fault type, ends in the connection error branch.
        Throwable cause = result.cause;
        if (cause instanceof NonRetryableAuthException)
            cause = cause.getCause();

        boolean isFSA = cause instanceof ServiceFaultException;

        // Code 54004 or 54005 shows authentication failed, with the message chosen by whether the
        // activity is verifying.
        if (isFSA && (((ServiceFaultException)cause).fault.code == 54004 || ((ServiceFaultException)cause).fault.code == 54005)){
            ((TextView)loginTask.activity.findViewById(R.id.login_error_title)).setText(R.string.login_authentication_failed);

            if (!loginTask.activity.verifying)
                ((TextView)loginTask.activity.findViewById(R.id.login_error_message)).setText(R.string.login_authentication_failed_message);
            else
                ((TextView)loginTask.activity.findViewById(R.id.login_error_message)).setText(R.string.login_verification_failed_message);
        }
        else if (cause instanceof FaultException || isFSA){
            // Code 54024 selects the account_locked_out message. Other codes, and plain
            // FaultExceptions, get the system_error message.
            if (isFSA && ((ServiceFaultException)cause).fault.code == 54024) {
                ((TextView) loginTask.activity.findViewById(R.id.login_error_title)).setText(R.string.login_authentication_failed);
                ((TextView) loginTask.activity.findViewById(R.id.login_error_message)).setText(R.string.account_locked_out);
            }
            else {
                ((TextView) loginTask.activity.findViewById(R.id.login_error_title)).setText(R.string.login_authentication_failed);
                ((TextView) loginTask.activity.findViewById(R.id.login_error_message)).setText(R.string.system_error);
            }
        }
        else {
            ((TextView) loginTask.activity.findViewById(R.id.login_error_title)).setText(R.string.login_unable_to_connect_to_server);
            ((TextView) loginTask.activity.findViewById(R.id.login_error_message)).setText(R.string.connection_error_without_data);
        }
    }

    public final ConnectionFailure result;
    public final LoginActivity.LoginTask loginTask;
}
