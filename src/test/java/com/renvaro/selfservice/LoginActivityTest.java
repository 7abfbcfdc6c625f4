package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.auth.account.CredentialsManager;
import app.resources2.ValidationStatus;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.provider.FirebaseInitProvider;
import com.renvaro.selfservice.b3living.R;
import com.renvaro.stub.StubBackOffice;
import com.renvaro.stub.StubServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Signing in against the stub back office: a wrong password shows the code's error, the right
 * one stores the account, registers the device for push and opens the launch screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
    private StubServer server;

    @BeforeClass
    public static void bindRealServices()
    {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Before
    public void startServer() throws Exception
    {
        // The platform starts this provider with the process; the sign-in registers for push.
        Robolectric.buildContentProvider(FirebaseInitProvider.class).create();
        server = StubBackOffice.start(RuntimeEnvironment.getApplication());
        waitFor(() -> Application.initialised);
    }

    @After
    public void stopServer()
    {
        server.close();
    }

    @Test
    public void wrongPasswordShowsErrorAndRightPasswordOpensLaunchScreen() throws Exception
    {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        signIn(login, "tenant", "not-the-password");
        waitFor(() -> login.findViewById(R.id.login_error).getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.login_authentication_failed), text(login, R.id.login_error_title));
        assertEquals(login.getString(R.string.login_authentication_failed_message), text(login, R.id.login_error_message));
        assertEquals(null, CredentialsManager.instance.credentials);

        signIn(login, "tenant", "Tenant123");
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LaunchScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tenant", CredentialsManager.instance.credentials.account.name);
        assertEquals(ValidationStatus.Valid, CredentialsManager.instance.state);

        // The device's push token is registered for the tenant at the Notification service.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        waitFor(() ->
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

    private static void waitFor(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
