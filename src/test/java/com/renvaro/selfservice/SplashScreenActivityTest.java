package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;

import app.auth.account.CredentialsManager;
import app.resources2.ValidationStatus;
import app.task.TaskTestSupport;

import com.renvaro.selfservice.b3living.R;
import com.renvaro.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: the manifest's Application runs its start-up to the end, and the splash screen's
 * device check, which reports this host as rooted, shows its blocking dialog; a stored account
 * is restored at the start.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest
{
    @Test
    public void startCompletesAndSplashScreenShowsRootedDialog() throws Exception
    {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        TaskTestSupport.waitFor("the start-up thread finished", () -> Application.initialised);
        assertNotNull(Application.referenceUpdateService);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment dialog = (DialogFragment) splash.getFragmentManager().findFragmentByTag("1stTouch_showOneButtonDialog");
        assertNotNull(dialog);
        assertFalse(dialog.isCancelable());
        String expected = String.format(splash.getString(R.string.device_rooted), splash.getString(R.string.app_name));
        assertEquals(expected, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The check stops the start here: nothing follows the splash screen.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    /**
     * At the next start a stored account is restored and validated at the stub back office, and
     * the splash screen goes straight to the launch screen.
     */
    @Test
    public void storedAccountGoesStraightToLaunchScreen() throws Exception
    {
        StubServer server = TaskTestSupport.startUp();
        try
        {
            TaskTestSupport.signIn("tenant", "Tenant123");
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).create().get();
            // What the splash screen does when the device check passes (on this host it does not).
            Application.progressReporter.listeners.add(splash);
            // The program starts again: the account stays on the device, the session in memory is new.
            Application.initialised = false;
            RuntimeEnvironment.getApplication().onCreate();

            TaskTestSupport.waitFor("account validated", () -> CredentialsManager.instance.state == ValidationStatus.Valid);
            assertEquals("tenant", CredentialsManager.instance.credentials.account.name);
            TaskTestSupport.waitFor("splash screen done", splash::isFinishing);
            assertEquals(LaunchScreenActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        }
        finally
        {
            TaskTestSupport.shutDown(server);
        }
    }
}
