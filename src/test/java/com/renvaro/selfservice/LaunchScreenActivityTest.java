package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.auth.account.CredentialsManager;
import app.logging.FileLogger;
import app.task.TaskTestSupport;
import app.util.AppFiles;

import com.renvaro.business.FcmNotificationService;
import com.renvaro.selfservice.b3living.R;
import com.renvaro.stub.StubServer;

import java.io.File;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The launch screen's menu: changing the password at the stub back office, and logging out; its
 * headers after a UserProperties push.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchScreenActivityTest
{
    private StubServer server;
    private LaunchScreenActivity launch;

    @Before
    public void setUp() throws Exception
    {
        server = TaskTestSupport.startUp();
        TaskTestSupport.signIn("tenant", "Tenant123");
        launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
    }

    @After
    public void tearDown()
    {
        TaskTestSupport.shutDown(server);
    }

    /**
     * A wrong current password is refused in the dialog, a too short new one by the stub (written
     * to the user's log); a good one is taken by the stub and signs in.
     */
    @Test
    public void changePassword() throws Exception
    {
        shadowOf(launch).clickMenuItem(R.id.launch_menu_change_password);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup fields = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);

        change(dialog, fields, "Wrong999", "Tenant456");
        assertEquals(launch.getString(R.string.error_incorrect_password), String.valueOf(((EditText) fields.getChildAt(0)).getError()));

        change(dialog, fields, "Tenant123", "Short1");
        waitForAnswer("The new password must have at least 8 characters.");
        assertEquals("Tenant123", server.office.users.get("tenant").password);
        assertTrue("the refusal is in the user's log", AppFiles.readText(new File(FileLogger.getActiveDirectory(), "logfile.txt")).contains("at least 8 characters"));

        change(dialog, fields, "Tenant123", "Tenant456");
        waitForAnswer(launch.getString(R.string.change_password_password_changed));
        assertEquals("Tenant456", server.office.users.get("tenant").password);
        assertEquals("tenant", TaskTestSupport.signIn("tenant", "Tenant456").account.name);
    }

    /** Log out clears the account and the saved user properties, and opens the sign-in in a fresh task. */
    @Test
    public void logOut() throws Exception
    {
        shadowOf(launch).clickMenuItem(R.id.launch_menu_log_out);
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNotEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        TaskTestSupport.waitFor("account and user properties cleared", () -> CredentialsManager.instance.credentials == null
                && AccountManager.get(launch).getAccounts().length == 0 && launch.loadUserProperties().isEmpty());
    }

    /**
     * After a UserProperties push the headers follow the tenant's new properties: the rent header
     * shows the new balance, and the community part, whose address is now empty, is taken away.
     */
    @Test
    public void userPropertiesPushRebuildsTheHeaders() throws Exception
    {
        TaskTestSupport.waitFor("community part shown", () -> launch.getSupportFragmentManager().findFragmentById(R.id.launch_header_community) != null);
        UUID id = StubServer.push("tenant", "UserProperties");
        // changed after the push, which takes in backoffice.xml
        server.office.user("tenant").properties.put("CurrentBalance", "-30.00");
        server.office.user("tenant").properties.put("CommunityUrl", "");
        Robolectric.buildService(FcmNotificationService.class).create().get().onMessageReceived(TaskTestSupport.notification(id, "UserProperties", "tenant"));

        TaskTestSupport.waitFor("headers follow", () -> "30.00".equals(String.valueOf(((TextView) launch.findViewById(R.id.current_balance)).getText()))
                && launch.getSupportFragmentManager().findFragmentById(R.id.launch_header_community) == null
                && launch.findViewById(R.id.launch_header_community).getVisibility() == View.GONE);
    }

    /** Fills the dialog's current, new and confirmed password and presses OK. */
    private static void change(AlertDialog dialog, ViewGroup fields, String current, String newPassword)
    {
        ((EditText) fields.getChildAt(0)).setText(current);
        ((EditText) fields.getChildAt(1)).setText(newPassword);
        ((EditText) fields.getChildAt(2)).setText(newPassword);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    }

    private static void waitForAnswer(String message) throws Exception
    {
        TaskTestSupport.waitFor(message, () -> message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }
}
