/*
 * Runs the lock-screen flow against a stub back office that has auto log out switched on with a
 * minimum period of "1". Setup starts the server, writes both settings into the office's device
 * settings and signs in. The test then drives a launch screen through a pause and resume after
 * idle time and checks how the resulting lock screen treats two passwords. Each test gets its own
 * server, which teardown shuts down.
 */
package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.discovery.SettingsStore;
import app.task.TaskTestSupport;

import com.renvaro.selfservice.b3living.R;
import com.renvaro.stub.StubServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * With the back office's auto log out on, a screen resumed after the period without use opens the
 * lock screen, which stays for a wrong password and closes for the password the tenant signed in
 * with. The Application is instrumented so that its System.currentTimeMillis follows Robolectric's
 * clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.renvaro.selfservice.Application")
public class ReauthenticateActivityTest
{
    private StubServer server;

    @Before
    public void setUp() throws Exception
    {
        server = TaskTestSupport.startUp();
        // The settings are put on the stub before the sign-in, so they are part of what the device
        // fetches from the office.
        server.office.deviceSettings.put("Enable Auto Log Out", "true");
        server.office.deviceSettings.put("Minimum Auto Log Out Period", "1");
        TaskTestSupport.signIn("tenant", "Tenant123");
    }

    @After
    public void tearDown()
    {
        TaskTestSupport.shutDown(server);
    }

    @Test
    public void asksForThePasswordAfterTheAutoLogOutPeriod() throws Exception
    {
        // Settings reach SettingsStore some time after the sign-in, so the test polls until the
        // period reads 1. The 0 is only the fallback while the key is absent. Resuming before this
        // point could skip the lock screen.
        TaskTestSupport.waitFor("settings applied", () -> SettingsStore.getInstance().getInt("Minimum Auto Log Out Period", 0) == 1);
        ActivityController<LaunchScreenActivity> screen = Robolectric.buildActivity(LaunchScreenActivity.class).setup();
        // Moves the main looper's clock on 61 seconds with no interaction. The instrumented
        // Application reads the same clock, so the idle time it measures exceeds the configured
        // period.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The idle check happens on resume, so a pause and resume is what makes the screen start
        // the lock screen.
        screen.pause().resume();

        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(ReauthenticateActivity.class.getName(), next.getComponent().getClassName());
        // The lock screen is built from the captured intent, because Robolectric does not launch
        // started activities by itself.
        ReauthenticateActivity lock = Robolectric.buildActivity(ReauthenticateActivity.class, next).setup().get();
        TextView password = (TextView) lock.findViewById(R.id.reauthenticate_password);

        password.setText("Tenant124");
        lock.findViewById(R.id.reauthenticate_login).performClick();
        // A password that differs from the signed-in one leaves the lock screen running.
        assertFalse(lock.isFinishing());

        password.setText("Tenant123");
        lock.findViewById(R.id.reauthenticate_login).performClick();
        // Only the password used at sign-in makes the lock screen finish and return to the resumed
        // screen.
        assertTrue(lock.isFinishing());
    }
}
