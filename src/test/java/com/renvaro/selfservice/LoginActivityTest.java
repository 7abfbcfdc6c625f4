package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import app.auth.account.CredentialsManager;
import app.resources2.ValidationStatus;
import app.task.TaskTestSupport;

import com.google.firebase.iid.FirebaseInstanceId;
import com.renvaro.selfservice.b3living.R;
import com.renvaro.stub.BackOffice;
import com.renvaro.stub.StubServer;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Signing in against the stub back office: a wrong password shows the code's error, the right
 * one stores the account, registers the device for push and opens the launch screen.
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
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        TaskTestSupport.waitFor("push token registered", () ->
        {
            synchronized (server.office)
            {
                return server.office.notificationClients.stream()
                        .anyMatch(c -> "tenant".equals(c.user) && "Android".equals(c.clientType) && token.equals(c.clientId));
            }
        });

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

    private static void signIn(LoginActivity login, String userName, String password)
    {
        ((EditText) login.findViewById(R.id.login_username)).setText(userName);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    private static String text(LoginActivity login, int id)
    {
        return ((TextView) login.findViewById(id)).getText().toString();
    }
}
