package app.task;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.renvaro.selfservice.Application;
import com.renvaro.selfservice.launch.DeviceStart;
import com.renvaro.stub.BackOffice;
import com.renvaro.stub.StubBackOffice;
import com.renvaro.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.auth.account.LoginFunctions;
import app.deploy.ReferenceUpdateScheduler.SchedulerState;
import app.logging.ResourceFileManager;
import app.resources2.ConnectionFailure;
import app.resources2.FormCache;
import app.task.requests.CommsScheduler;

/**
 * Test helper for the task tests: starts the app against the stub back office, signs a user in
 * through the app's own login functions, gives them tasks, puts a form definition where reference
 * data would have put it, and waits.
 */
public final class TaskTestSupport
{
    private TaskTestSupport()
    {
    }

    /**
     * Starts the stub back office and waits for the application's start-up to finish (with real
     * service binding, so the reference update service binds, and the services the app starts
     * running); files put in Resources before that are removed by its deployment.
     */
    public static StubServer startUp() throws Exception
    {
        Robolectric.buildContentProvider(FirebaseInitProvider.class).create();
        StubServer server = StubBackOffice.start(RuntimeEnvironment.getApplication());
        DeviceStart.startedServices(RuntimeEnvironment.getApplication());
        DeviceStart.networkState(RuntimeEnvironment.getApplication());
        waitFor("start-up", () -> Application.initialised);
        return server;
    }

    /**
     * Lets the test's requests and reference update finish (for at most 20 seconds), signs the user
     * out again, as the app's log out does, and stops the back office; the app's singletons outlive a
     * test, so later tests start signed out, and wait for their own application's start-up and
     * reference update service as a new process would. Fails when the requests did not end, as they
     * would then be left to the class's next test.
     */
    public static void shutDown(StubServer server)
    {
        // a request the office's closing cuts off would stall the app's request queue, which outlives the test;
        // an update still running would write into the next test's download folder
        boolean ended;
        try
        {
            ended = await(() -> CommsScheduler.Instance.currentRequest == null && CommsScheduler.Instance.pendingRequests.isEmpty()
                    && (Application.referenceUpdateService == null || Application.referenceUpdateService.updateController.state == SchedulerState.Idle));
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
        CredentialsManager.instance.logout();
        server.close();
        Application.initialised = false;
        Application.referenceDataReady = false;
        assertTrue("the app's requests did not end", ended);
    }

    public static AccountCredentials signIn(String userName, String password) throws Exception
    {
        Context context = app.dialog.BaseApplication.appContext;
        ConnectionFailure result = LoginFunctions.authenticate(context, userName, password, null, null);
        AccountCredentials credentials = LoginFunctions.loginAndSetToken(result, null);
        CredentialsManager.instance.setCredentials(credentials, true);
        return credentials;
    }

    /**
     * Gives the user a new scheduled task of the form at the back office, with a Description, and
     * returns its id. New ids keep tests apart from tasks that earlier tests left on the device.
     */
    public static UUID addTask(StubServer server, String user, UUID formId, String formName, String description) throws Exception
    {
        BackOffice.Task task = server.office.addTask(user, formId, "Json", "");
        task.content = new JSONObject().put("id", task.id.toString()).put("createdAt", "2026/12/01 08:30:00").put("userName", user)
                .put("formTypeId", formId.toString()).put("formTypeName", formName).put("isScheduled", true).put("isMandatory", false)
                .put("formVersion", 1).put("dataItems", new JSONArray().put(new JSONObject()
                        .put("name", "Description").put("type", "string").put("value", description))).toString();
        return task.id;
    }

    /**
     * Writes an .htmlform whose Form element names the form, with a name field, and indexes it.
     */
    public static File installForm(UUID formId, String name, String nameField) throws IOException
    {
        File resources = ResourceFileManager.getResourcesDir();
        resources.mkdirs();
        File form = new File(resources, formId + ".00000001.htmlform");
        String html = "<html><head><script type=\"text/xml\">\n"
                + "<Form id=\"" + formId + "\" name=\"" + name + "\" version=\"1\">\n"
                + "<NameFields><NameField name=\"" + nameField + "\"/></NameFields>\n"
                + "</Form>\n"
                + "</script></head><body></body></html>\n";
        try (FileOutputStream out = new FileOutputStream(form))
        {
            out.write(html.getBytes(StandardCharsets.UTF_8));
        }
        ResourceFileManager.refresh();
        FormCache.instance.clearCache();
        return form;
    }

    /**
     * The text of a gzip-compressed upload, as the app sends an archived log.
     */
    public static String gunzip(byte[] data)
    {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data)))
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A push notification as the push service hands it to the app's FcmNotificationService.
     */
    public static RemoteMessage notification(UUID id, String type, String userName)
    {
        Bundle data = new Bundle();
        data.putString("Id", id.toString());
        data.putString("Type", type);
        data.putString("UserName", userName);
        return new RemoteMessage(data);
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 seconds.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception
    {
        assertTrue("timed out waiting: " + what, await(condition));
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 seconds; whether it came to hold.
     */
    private static boolean await(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call())
        {
            if (System.currentTimeMillis() >= end)
            {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return true;
    }
}
