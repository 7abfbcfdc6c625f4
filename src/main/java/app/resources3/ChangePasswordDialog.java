/*
 * Builds and shows a three-field password-change dialog as soon as it is constructed, and checks
 * the input on the UI thread when the OK (neutral) button is pressed. Valid input starts
 * ChangePasswordTask, which authenticates with the stored current password, asks the identity
 * service to change it, then updates the shared account credentials. The task reports the outcome
 * in a separate alert, using lastError, which the background step sets. The cancelled flag is
 * shared with CancelClickListener and onCancel, and show() resets it. The OK listener is attached
 * in onShow instead of through the builder so that a press with errors does not close the dialog.
 */
package app.resources3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renvaro.selfservice.Application;
import com.renvaro.selfservice.b3living.R;
import com.renvaro.services.FaultException;
import com.renvaro.services.ServiceFaultException;

import java.security.GeneralSecurityException;

import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.identity.AuthenticationDetails;
import app.identity.AuthenticationResult;
import app.identity.IdentityClient;
import app.identity.ResultCode;
import app.logging.FileLogger;
import app.services.logging.LogSeverity;

/**
 * A class to allow the user to change their password
 *
 */
public class ChangePasswordDialog implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener
{
    public final Activity activity;
    public final EditText currentPasswozrdField, newPasswordField, confirmPasswordField;
    public final AlertDialog dialog;
    /**
     * Boxed flag set to false by show(), which the constructor calls before any button can be
     * pressed, so the unboxing in the OK handler never sees null.
     */
    public Boolean cancelled;
    /**
     * Written on the background thread by doInBackground and read in onPostExecute; a successful
     * run does not clear it.
     */
    public Exception lastError;
    /**
     * Created just before the task starts and dismissed at the start of onPostExecute.
     */
    public ProgressDialog progressDialog;

    /**
     * Prompts the user for their password.
     */
    public ChangePasswordDialog(final Activity activity)
    {
        this.activity = activity;

        currentPasswozrdField = new EditText(activity);
        currentPasswozrdField.setHint(R.string.change_password_current_password);
        currentPasswozrdField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Masks the typed characters on screen.
        currentPasswozrdField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        currentPasswozrdField.setPadding(25, 25, 25, 25);
        // The first field gets a 25-pixel margin on every side.
        LinearLayout.LayoutParams edittextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        edittextLayoutParams.setMargins(25,25,25,25);
        currentPasswozrdField.setLayoutParams(edittextLayoutParams);

        newPasswordField = new EditText(activity);
        newPasswordField.setHint(R.string.change_password_new_password);
        newPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPasswordField.setPadding(25, 25, 25, 25);
        // A fresh params object is needed because setMargins changes the instance in place, and
        // the previous field still holds the old one.
        edittextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The top margin is zero, so the gap between stacked fields is the previous field's
        // 25-pixel bottom margin rather than 50.
        edittextLayoutParams.setMargins(25,0,25,25);
        newPasswordField.setLayoutParams(edittextLayoutParams);

        confirmPasswordField = new EditText(activity);
        confirmPasswordField.setHint(R.string.change_password_confirm_new_password);
        confirmPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPasswordField.setPadding(25, 25, 25, 25);
        edittextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The last field has no bottom margin, leaving the dialog's own button area to space it.
        edittextLayoutParams.setMargins(25,0,25,0);
        confirmPasswordField.setLayoutParams(edittextLayoutParams);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(currentPasswozrdField);
        layout.addView(newPasswordField);
        layout.addView(confirmPasswordField);


        // The neutral button gets no listener here, because the builder's default handling would
        // close the dialog after every press; the real handler is attached in onShow.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.change_password_change_password)
                .setView(layout)
                .setNeutralButton(R.string.dialog_ok_button_text, null)
                .setNegativeButton(R.string.dialog_cancel_button_text, new CancelClickListener(this));

        dialog = builder.create();
        // The dismiss listener does nothing; the cancel listener sets cancelled when the dialog is
        // cancelled without a button, for example with Back.
        dialog.setOnDismissListener(this);
        dialog.setOnCancelListener(this);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface shownDialog) {

                // Dialog buttons exist only once the dialog has been shown, which is why this
                // lookup happens inside onShow.
                Button b = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Ignores the press once the dialog has been cancelled, until show()
                        // resets the flag.
                        if (!cancelled) {
                            boolean error = false;
                            View focusView = null;

                            // Despite the variable name, this is the stored value that the typed
                            // current password must match; when none is stored, the press does
                            // nothing.
                            String password = ((Application)activity.getApplication()).getUserIdentifier();
                            if (password == null)
                                return;

                            // The three checks run in this order and each failure overwrites
                            // focusView, so the field focused is the last one that failed. For
                            // example, with the new and confirm fields both empty, both show
                            // errors and focus goes to the new-password field.
                            if (!password.equals(currentPasswozrdField.getText().toString())) {
                                currentPasswozrdField.setError(activity.getString(R.string.error_incorrect_password));
                                focusView = currentPasswozrdField;
                                error = true;
                            }

                            // An empty confirm field is reported as required, and the mismatch
                            // check runs only when it has text.
                            if(TextUtils.isEmpty(confirmPasswordField.getText().toString()))
                            {
                                confirmPasswordField.setError(activity.getString(R.string.error_field_required));
                                focusView = confirmPasswordField;
                                error = true;
                            }
                            else if(!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())){
                                confirmPasswordField.setError(activity.getString(R.string.error_passwords_do_not_match));
                                focusView = confirmPasswordField;
                                error = true;
                            }

                            if(TextUtils.isEmpty(newPasswordField.getText().toString()))
                            {
                                newPasswordField.setError(activity.getString(R.string.error_field_required));
                                focusView = newPasswordField;
                                error = true;
                            }

                            if (error) {
                                // Calls dialog.show() on the already-visible dialog and resets
                                // cancelled to false before focusing the first bad field.
                                show();
                                // There was an error; show the dialog again and focus a
                                // field with an error.
                                focusView.requestFocus();
                            } else {

                                // Indeterminate spinner with an empty title, shown until
                                // onPostExecute dismisses it.
                                progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.processing), true);
                                // The shown dialog is passed in so that a successful run can
                                // dismiss it; doInBackground uses the password captured in
                                // onPreExecute rather than this argument.
                                new ChangePasswordTask(shownDialog).execute(new String[]{newPasswordField.getText().toString()});
                            }

                        }
                    }
                });
            }
        });

        show();
    }

    /**
     * Raw AsyncTask: parameters and result travel as Object, and the result is a Boolean success
     * flag.
     */
    public class ChangePasswordTask extends AsyncTask {

        /**
         * Shadows the outer dialog field; it is the DialogInterface passed to onShow, and is
         * dismissed only on success.
         */
        public DialogInterface dialog;
        /**
         * Set on the UI thread in onPreExecute and read on the worker thread in doInBackground.
         */
        public String password;

        public ChangePasswordTask(DialogInterface dialog) {
            this.dialog = dialog;
        }

        @Override
        public Object doInBackground(Object[] params) {
            String[] x = (String[])params;
            // Stays false unless every step below completes without throwing.
            Boolean rv = false;
            try
            {
                String userName = ((Application) activity.getApplication()).getLastUserName();

                // The first client is created with an empty token because it is only used to
                // authenticate and obtain one.
                IdentityClient endPoint = ((Application) activity.getApplication()).createIdentityClient(userName, "");
                // Uses the stored value rather than the field text; the OK handler already checked
                // that the two are equal.
                String currentPassword = ((Application)activity.getApplication()).getUserIdentifier();
                String usertoken;

			    try
			    {
			        AuthenticationDetails authenticationDetails = new AuthenticationDetails();

                    authenticationDetails.userName = userName;
                    authenticationDetails.password = currentPassword;
                    // The device's ANDROID_ID is sent as the client identifier.
                    authenticationDetails.clientId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                    authenticationDetails.clientType = "Self Service";

                    AuthenticationResult loginCheck = endPoint.authenticate(authenticationDetails);

				    // A non-success result returns false without setting lastError, so
				    // onPostExecute picks its message from any earlier error, or shows the generic
				    // connection message if there is none.
				    if (loginCheck.resultCode != ResultCode.Succeeded)
                        return rv;

                    usertoken = loginCheck.resultData;
			    }
				catch (ServiceFaultException sfe){
            				// Only a fault carrying code 50012 falls back to authenticateUser; any
            				// other fault, or one without fault details, is rethrown to the outer
            				// catch.
            				if(sfe.fault == null || sfe.fault.code != 50012)
                				throw sfe;

                             usertoken = endPoint.authenticateUser(userName, currentPassword);
				}

                // A second client carrying the token obtained above performs the change.
                IdentityClient miClient = ((Application) activity.getApplication()).createIdentityClient(userName, usertoken);
                // Changes the password from the stored current value to the new one captured in
                // onPreExecute.
                miClient.changePassword(userName, currentPassword, password);

                // Updates the process-wide credentials holder so that later requests use the new
                // password and token.
                AccountCredentials credentials = CredentialsManager.instance.credentials;
                try {
                    credentials.setPassword(password);
                    credentials.setAuthToken(usertoken);

                }catch(GeneralSecurityException uce)
                {
                    uce.printStackTrace();
                    // Rethrown to the outer catch, which reports failure even though the service
                    // call above has already returned.
                    throw uce;
                }

                rv = true;

            }
            catch(Exception ex)
            {
                // Every failure is logged, then stored so that the UI thread can choose an error
                // message.
                FileLogger.log(null, LogSeverity.Error, ex, null, null);
                lastError = ex;
                rv = false;
            }
            return rv;
        }

        @Override
        public void onPostExecute(Object rv) {
            // Runs on the UI thread after doInBackground; the spinner is removed whatever the
            // outcome.
            progressDialog.dismiss();
            String message = null;
            int messageId = -1;
            if ((Boolean)rv)
            {
                messageId = R.string.change_password_password_changed;
                // Only success closes the entry dialog; on failure it stays open so the user can
                // retry.
                if(dialog != null)
                    dialog.dismiss();
            }
            else
            {
                // assume problem is connection. Use a generic error and see if we can do better
                messageId = R.string.connection_error_without_data;
                // Message choice: a ServiceFaultException with code 54021 and a non-null message
                // shows that text as given; any other ServiceFaultException, and any other
                // FaultException, shows system_error. Anything else, including no recorded error,
                // keeps the connection-error text.
                if(lastError instanceof ServiceFaultException)
                {
                    ServiceFaultException sfe = (ServiceFaultException)lastError;
                    if(sfe.fault != null && sfe.fault.code == 54021 && sfe.getMessage() != null)
                        message = sfe.getMessage();
                    else {
                        messageId = R.string.system_error;
                    }
                }
                else if(lastError instanceof FaultException)
                    messageId = R.string.system_error;
            }

            // message stays null unless the 54021 case supplied the service's own text, so the
            // resource string is used.
            if(message == null) {
                message = activity.getResources().getString(messageId);
            }

            // Applies the custom alert style to the result popup.
            ContextThemeWrapper context = new ContextThemeWrapper(activity, R.style.AlertDialogCustom);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message).setPositiveButton(R.string.dialog_ok_button_text, null)
                    .setCancelable(false);
            builder.show();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Read here on the UI thread, because the EditText must not be accessed from the
            // worker thread.
            password = newPasswordField.getText().toString();
        }
    }

    /**
     * Shows the password dialog to the user.
     */
    public void show()
    {
        // Resetting here means that an earlier cancel does not block OK presses the next time the
        // dialog appears.
        cancelled = false;
        dialog.show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancelled = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
