package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import app.auth.account.CredentialsManager;
import app.deploy.ReferenceUpdateScheduler.SchedulerState;
import app.resources2.ValidationStatus;
import app.task.TaskTestSupport;

import com.google.firebase.iid.FirebaseInstanceId;
import com.renvaro.business.AuthenticationService;
import com.renvaro.selfservice.b3living.R;
import com.renvaro.stub.BackOffice;
import com.renvaro.stub.StubServer;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Signing in against the stub back office: a wrong password shows the code's error, the right
 * one stores the account, registers the device for push and opens the launch screen; the
 * second step, a locked account, and the Accounts entry that signs in through this screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
    private StubServer server;

    @Before
    public void startServer() throws Exception
    {
        server = TaskTestSupport.startUp();
    }

    @After
    public void stopServer()
    {
        TaskTestSupport.shutDown(server);
    }

    @Test
    public void wrongPasswordShowsErrorAndRightPasswordOpensLaunchScreen() throws Exception
    {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        signIn(login, "tenant", "not-the-password");
        TaskTestSupport.waitFor("error shown", () -> login.findViewById(R.id.login_error).getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.login_authentication_failed), text(login, R.id.login_error_title));
        assertEquals(login.getString(R.string.login_authentication_failed_message), text(login, R.id.login_error_message));
        assertEquals(null, CredentialsManager.instance.credentials);

        signIn(login, "tenant", "Tenant123");
        TaskTestSupport.waitFor("sign-in done", login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LaunchScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tenant", CredentialsManager.instance.credentials.account.name);
        assertEquals(ValidationStatus.Valid, CredentialsManager.instance.state);

        // The device's push token is registered for the tenant at the Notification service.
        waitForPushRegistration("tenant");

        // The launch screen greets the signed-in tenant by the display name the server gave.
        LaunchScreenActivity launch = Robolectric.buildActivity(LaunchScreenActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alex Morgan", ((TextView) launch.findViewById(R.id.fragment_header_tenancy_name)).getText().toString());
    }

    /** A client older than the back office's minimum is refused with the version message. */
    @Test
    public void tooOldClientIsToldSo() throws Exception
    {
        server.office.clientVersions.get("Android").minimum[0] = 99;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        signIn(login, "tenant", "Tenant123");
        TaskTestSupport.waitFor("error shown", () -> login.findViewById(R.id.login_error).getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.login_client_version_incompatible), text(login, R.id.login_error_title));
        assertEquals(null, CredentialsManager.instance.credentials);
    }

    /**
     * A locked account is told so (fault 54024); an account with a second step asks for the
     * verification code, refuses a wrong one and signs in with the right one, to the end that a
     * password's sign-in reaches (the device registered for push).
     */
    @Test
    public void lockedAccountAndVerificationCode() throws Exception
    {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, "locked.tenant", "Locked2024");
        TaskTestSupport.waitFor("error shown", () -> login.findViewById(R.id.login_error).getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.account_locked_out), text(login, R.id.login_error_message));

        signIn(login, "mfa.tenant", "Secure2024");
        TaskTestSupport.waitFor("code asked", () -> login.verifying);
        enterCode(login, "111111");
        TaskTestSupport.waitFor("code refused", () -> !login.verifying);
        assertEquals(login.getString(R.string.login_verification_failed_message), text(login, R.id.login_error_message));

        signIn(login, "mfa.tenant", "Secure2024");
        TaskTestSupport.waitFor("code asked again", () -> login.verifying);
        enterCode(login, "246810");
        TaskTestSupport.waitFor("sign-in done", login::isFinishing);
        assertEquals(LaunchScreenActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("mfa.tenant", CredentialsManager.instance.credentials.account.name);
        waitForPushRegistration("mfa.tenant");
    }

    /**
     * Android's Accounts entry through AuthenticationService's authenticator: adding the account
     * and confirming its password open this screen, whose sign-in answers the request, and the
     * token it hands out is one the stub issued to the tenant.
     */
    @Test
    public void accountsEntryThroughTheAuthenticator() throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(AuthenticationService.class)
                .create().get().onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        Bundle[] answer = new Bundle[1];
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub()
        {
            public void onResult(Bundle result)
            {
                answer[0] = result;
            }

            public void onRequestContinued()
            {
            }

            public void onError(int code, String message)
            {
            }
        };
        String type = RuntimeEnvironment.getApplication().getString(R.string.account_type);

        authenticator.addAccount(response, type, null, null, new Bundle());
        LoginActivity add = Robolectric.buildActivity(LoginActivity.class, (Intent) answer[0].getParcelable(AccountManager.KEY_INTENT)).setup().get();
        signIn(add, "tenant", "Tenant123");
        TaskTestSupport.waitFor("account added", add::isFinishing);
        assertEquals("tenant", answer[0].getString(AccountManager.KEY_ACCOUNT_NAME));
        waitForPushRegistration("tenant");

        authenticator.confirmCredentials(response, new Account("tenant", type), new Bundle());
        LoginActivity confirm = Robolectric.buildActivity(LoginActivity.class, (Intent) answer[0].getParcelable(AccountManager.KEY_INTENT)).setup().get();
        ((EditText) confirm.findViewById(R.id.login_password)).setText("Tenant123");
        confirm.findViewById(R.id.login_button).performClick();
        TaskTestSupport.waitFor("password confirmed", confirm::isFinishing);
        assertTrue(answer[0].getBoolean(AccountManager.KEY_BOOLEAN_RESULT));

        authenticator.getAuthToken(response, new Account("tenant", type), type, new Bundle());
        assertEquals("tenant", server.office.tokens.get(answer[0].getString(AccountManager.KEY_AUTHTOKEN)).user);
    }

    /**
     * On a new device the forms that ship with the app (Registration; Forgot Password the same
     * way) open before any sign-in, and their requests are answered by the Registration service.
     */
    @Test
    public void formsBeforeSignInReachTheRegistrationService() throws Exception
    {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Thank you, Kim Lee: we will e-mail kim@example.org when your account is ready.",
                submit(login, R.id.login_register, "{\"FullName\":\"Kim Lee\",\"Email\":\"kim@example.org\"}"));
        BackOffice.ReceivedRequest request = server.office.requests().get(0);
        assertEquals("Registration", request.service);
        assertEquals(null, request.user);
    }

    /** A form opened before any sign-in stores a shared value: with no account there is nothing to keep, and no error. */
    @Test
    public void formSetsASharedValueBeforeSignIn() throws Exception
    {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        TaskActivity form = Robolectric.buildActivity(TaskActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        WebView page = (WebView) form.findViewById(R.id.task_viewer);
        TaskTestSupport.waitFor("form loaded", () -> form.task != null && shadowOf(page).getLastLoadedUrl() != null);
        form.executor = Executors.newSingleThreadExecutor();
        ((TaskActivity) shadowOf(page).getJavascriptInterface("NativeHostProxy"))
                .callHost("{\"actionName\":\"SetSharedStorageValue\",\"parameters\":{\"key\":\"Step\",\"value\":\"2\"}}");
        form.executor.shutdown();
        assertTrue(form.executor.awaitTermination(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, form.findViewById(R.id.dialog_panel).getVisibility());
    }

    /** Opens the form behind the button, sends its request and returns the message the page gets back. */
    private static String submit(LoginActivity login, int button, String data) throws Exception
    {
        login.findViewById(button).performClick();
        TaskActivity form = Robolectric.buildActivity(TaskActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        WebView page = (WebView) form.findViewById(R.id.task_viewer);
        TaskTestSupport.waitFor("form loaded", () -> form.task != null && shadowOf(page).getLastLoadedUrl() != null);
        ((TaskActivity) shadowOf(page).getJavascriptInterface("NativeHostProxy")).callHost(new JSONObject().put("actionName", "MakeRequest")
                .put("userState", "").put("parameters", new JSONObject().put("messageName", "Submit").put("data", data)
                        .put("promptText", "Sending").put("callback", "answered")).toString());
        TaskTestSupport.waitFor("answer", () -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith("javascript:answered("));
        String script = shadowOf(page).getLastEvaluatedJavascript();
        return new JSONObject(script.substring("javascript:answered(".length(), script.length() - 1))
                .getJSONObject("response").getJSONObject("data").getString("Message");
    }

    /**
     * Waits until the Notification service holds this device's push token for the user and the
     * reference update that the sign-in started before it has ended.
     */
    private void waitForPushRegistration(String user) throws Exception
    {
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        TaskTestSupport.waitFor("push token registered for " + user, () ->
        {
            synchronized (server.office)
            {
                return server.office.notificationClients.stream()
                        .anyMatch(c -> user.equals(c.user) && "Android".equals(c.clientType) && token.equals(c.clientId));
            }
        });
        TaskTestSupport.waitFor("reference update done", () -> Application.referenceUpdateService.updateController.state == SchedulerState.Idle);
    }

    private static void signIn(LoginActivity login, String userName, String password)
    {
        ((EditText) login.findViewById(R.id.login_username)).setText(userName);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    private static void enterCode(LoginActivity login, String code)
    {
        ((EditText) login.findViewById(R.id.login_verification_code)).setText(code);
        login.findViewById(R.id.login_button).performClick();
    }

    private static String text(LoginActivity login, int id)
    {
        return ((TextView) login.findViewById(id)).getText().toString();
    }
}
