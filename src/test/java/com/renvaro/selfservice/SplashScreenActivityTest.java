package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;

import app.task.TaskTestSupport;

import com.renvaro.selfservice.b3living.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: the manifest's Application runs its start-up to the end, and the splash screen's
 * device check, which reports this host as rooted, shows its blocking dialog.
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
}
