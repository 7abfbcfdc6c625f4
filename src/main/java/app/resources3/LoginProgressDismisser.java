/*
 * Closes the login activity's progress dialog, reading the field when the task runs rather than
 * when it is built; a null dialog is skipped.
 */
package app.resources3;

import android.app.ProgressDialog;

import com.renvaro.selfservice.LoginActivity;

public class LoginProgressDismisser implements Runnable {
    public LoginProgressDismisser(LoginActivity.LoginTask loginTask){
        this.loginTask = loginTask;
    }

    @Override
    public void run() {
        ProgressDialog progressDialog = this.loginTask.activity.progressDialog;
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    public final LoginActivity.LoginTask loginTask;
}
