package com.renvaro.selfservice;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.auth.account.AccountCredentials;
import app.auth.account.AuthenticationTask;
import app.auth.account.CredentialsManager;
import app.auth.account.LoginFunctions;
import app.discovery.SettingsStore;
import app.logging.FileLogger;
import app.resources2.ConnectionFailure;
import app.resources2.FormCache;
import app.resources2.FormInfo;
import app.resources3.LoginDialogDismissListener;
import app.resources3.LoginDialogUpdater;
import app.resources3.LoginErrorUpdater;
import app.resources3.LoginProgressDismisser;

import com.renvaro.business.auth.AuthenticationOperationException;
import com.renvaro.selfservice.b3living.R;

/**
 * Signs the user in with user name and password, and with a verification code when the server
 * asks for one. A successful sign-in stores the account and opens the launch screen, or answers
 * the account manager when it started this screen. Failures are shown by LoginErrorUpdater.
 */
public class LoginActivity extends AppCompatActivity
{
    public ProgressDialog progressDialog;
    /**
     * True while the verification code step is shown; LoginErrorUpdater then reports a wrong
     * code instead of a wrong password.
     */
    public boolean verifying;
    /**
     * The server's state of the verification step, sent back with the code.
     */
    public String verificationState;
    /**
     * Set when the account manager started this screen (add account, confirm credentials, token).
     */
    public AccountAuthenticatorResponse authenticatorResponse;
    public Bundle authenticatorResult;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        Intent intent = getIntent();
        this.authenticatorResponse = intent.getParcelableExtra("accountAuthenticatorResponse");
        if (this.authenticatorResponse != null)
        {
            this.authenticatorResponse.onRequestContinued();
        }

        String userName = intent.getStringExtra("username");
        ((EditText)findViewById(R.id.login_username)).setText(!TextUtils.isEmpty(userName) ? userName : SettingsStore.getInstance().getString("LastUserName"));
        if (intent.hasExtra("password"))
        {
            ((EditText)findViewById(R.id.login_password)).setText(intent.getStringExtra("password"));
        }
        // The authenticator passes the state when the stored password needs a verification code.
        if (!TextUtils.isEmpty(intent.getStringExtra("state")))
        {
            showVerification(intent.getStringExtra("state"));
        }

        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                attemptLogin();
            }
        });

        findViewById(R.id.login_register).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                openKnownForm(getString(R.string.registration_form));
            }
        });

        findViewById(R.id.login_forgot_password).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                openKnownForm(getString(R.string.forgot_password_form));
            }
        });
    }

    /**
     * Checks that the fields are filled and starts a LoginTask off the main thread.
     */
    public void attemptLogin()
    {
        EditText userNameField = (EditText)findViewById(R.id.login_username);
        EditText passwordField = (EditText)findViewById(R.id.login_password);
        EditText codeField = (EditText)findViewById(R.id.login_verification_code);

        String userName = userNameField.getText().toString().trim();
        String password = passwordField.getText().toString();
        String code = codeField.getText().toString().trim();

        EditText missing = TextUtils.isEmpty(userName) ? userNameField : TextUtils.isEmpty(password) ? passwordField
                : (this.verifying && TextUtils.isEmpty(code)) ? codeField : null;
        if (missing != null)
        {
            missing.setError(getString(R.string.error_field_required));
            missing.requestFocus();
            return;
        }

        findViewById(R.id.login_error).setVisibility(View.GONE);
        findViewById(R.id.companyLogo).setVisibility(View.VISIBLE);

        this.progressDialog = ProgressDialog.show(this, null, getString(R.string.login_logging_in), true, false);

        new Thread(new LoginTask(this, userName, password, this.verifying ? this.verificationState : null,
                this.verifying ? code : null), "LoginTask").start();
    }

    /**
     * Shows the verification code field; the next sign-in sends the code with this state.
     */
    public void showVerification(String state)
    {
        this.verifying = true;
        this.verificationState = state;
        findViewById(R.id.login_verification_panel).setVisibility(View.VISIBLE);
        ((Button)findViewById(R.id.login_button)).setText(R.string.activity_additional_verification_submit_code);
        findViewById(R.id.login_verification_code).requestFocus();
    }

    /**
     * Back to the password step: a verification state serves one attempt, so after a wrong code
     * the next sign-in asks the server for a new one.
     */
    public void leaveVerification()
    {
        this.verifying = false;
        this.verificationState = null;
        ((EditText)findViewById(R.id.login_verification_code)).setText("");
        findViewById(R.id.login_verification_panel).setVisibility(View.GONE);
        ((Button)findViewById(R.id.login_button)).setText(R.string.activity_authenticator_loginButton);
    }

    /**
     * Runs on the UI thread once the credentials are stored.
     */
    public void onLoggedIn(AccountCredentials credentials, String authToken)
    {
        if (this.progressDialog != null)
        {
            this.progressDialog.dismiss();
        }

        if (this.authenticatorResponse != null)
        {
            // The account manager asked for this sign-in: it gets the account and token back.
            this.authenticatorResult = new Bundle();
            this.authenticatorResult.putString(AccountManager.KEY_ACCOUNT_NAME, credentials.account.name);
            this.authenticatorResult.putString(AccountManager.KEY_ACCOUNT_TYPE, credentials.account.type);
            this.authenticatorResult.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            if (getIntent().getBooleanExtra("confirmCredentials", false))
            {
                // A confirmation is answered by whether the password was right.
                this.authenticatorResult.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
            }
        }
        else
        {
            startActivity(new Intent(this, LaunchScreenActivity.class));
        }
        finish();
    }

    @Override
    public void finish()
    {
        // The account manager waits for an answer; leaving without a sign-in cancels its request.
        if (this.authenticatorResponse != null)
        {
            if (this.authenticatorResult != null)
            {
                this.authenticatorResponse.onResult(this.authenticatorResult);
            }
            else
            {
                this.authenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            this.authenticatorResponse = null;
        }
        super.finish();
    }

    /**
     * Opens a form that can be used before sign-in (registration, forgotten password), or says
     * that it is not on the device yet.
     */
    public void openKnownForm(String formName)
    {
        try
        {
            for (FormInfo form : FormCache.instance.getAllFormDetails())
            {
                if (form.name.equalsIgnoreCase(formName))
                {
                    Intent taskIntent = new Intent(this, TaskActivity.class);
                    taskIntent.putExtra("FormId", form.id);
                    startActivity(taskIntent);
                    return;
                }
            }
        }
        catch (Exception e)
        {
            FileLogger.logError(e);
        }

        runOnUiThread(new LoginDialogUpdater(this, getString(R.string.business_form_definition_not_found, formName),
                null, null, null, null, getString(R.string.dialog_ok_button_text), null));
    }

    /**
     * Shows the given dialog button, or hides it when it has no text.
     */
    public static void setupDialogButton(final LoginActivity activity, final FrameLayout dialogPanel,
                                         final TextView button, final String text, final Runnable action)
    {
        if (text != null)
        {
            button.setText(text);
            button.setOnClickListener(new LoginDialogDismissListener(activity, dialogPanel, action));
            button.setVisibility(View.VISIBLE);
        }
        else
        {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * One sign-in attempt, run on a background thread. The outcome is shown on the UI thread.
     */
    public static class LoginTask extends AuthenticationTask
    {
        public final LoginActivity activity;

        public LoginTask(LoginActivity activity, String userName, String password, String verificationState, String verificationCode)
        {
            super(activity.getApplicationContext(), userName, password, verificationState, verificationCode);
            this.activity = activity;
        }

        @Override
        public void onAuthenticated(final ConnectionFailure result)
        {
            if (result.hasError)
            {
                // The server wants a verification code; the message is its state for that step.
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        new LoginProgressDismisser(LoginTask.this).run();
                        activity.showVerification(result.message);
                    }
                });
                return;
            }

            // The same test as CredentialsManager.reauthenticate: a retryable result without a
            // client validation answer carries the user, the token and the password.
            if (!result.retryable || result.validationResult != null)
            {
                activity.runOnUiThread(new LoginErrorUpdater(this, result));
                if (this.endpoint != null)
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            activity.leaveVerification();
                        }
                    });
                }
                return;
            }

            LoginFunctions.updateLoginAttempts(true);
            try
            {
                LoginFunctions.loginAndSetToken(result, new AccountCredentials.AuthCallback()
                {
                    @Override
                    public void onSuccess(final AccountCredentials credentials)
                    {
                        CredentialsManager.instance.setCredentials(credentials, true);
                        LoginFunctions.updateLoginAttempts(false);
                        activity.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                activity.onLoggedIn(credentials, result.token);
                            }
                        });
                    }

                    @Override
                    public void onFailure(AccountCredentials credentials)
                    {
                        // The user's details could not be loaded, so the sign-in is not completed.
                        LoginFunctions.updateLoginAttempts(false);
                        activity.runOnUiThread(new LoginErrorUpdater(LoginTask.this, new ConnectionFailure(credentials.lastError)));
                    }
                });
            }
            catch (AuthenticationOperationException e)
            {
                LoginFunctions.updateLoginAttempts(false);
                activity.runOnUiThread(new LoginErrorUpdater(this, new ConnectionFailure(e)));
            }
        }
    }
}
