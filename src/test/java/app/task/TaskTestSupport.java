package app.task;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Callable;

import com.google.firebase.provider.FirebaseInitProvider;
import com.renvaro.selfservice.Application;
import com.renvaro.stub.StubBackOffice;
import com.renvaro.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.auth.account.LoginFunctions;
import app.logging.ResourceFileManager;
import app.resources2.ConnectionFailure;
import app.resources2.FormCache;

/**
 * Test helper for the task tests: signs a user of the stub back office in through the app's own
 * login functions, puts a form definition where reference data would have put it, and waits.
 */
public final class TaskTestSupport
{
    private TaskTestSupport()
    {
    }

    /**
     * Starts the stub back office and waits for the application's start-up to finish (with real
     * service binding, so the reference update service binds); files put in Resources before
     * that are removed by its deployment.
     */
    public static StubServer startUp() throws Exception
    {
        System.setProperty("robolectric.bindRealServices", "true");
        Robolectric.buildContentProvider(FirebaseInitProvider.class).create();
        StubServer server = StubBackOffice.start(RuntimeEnvironment.getApplication());
        waitFor("start-up", () -> Application.initialised);
        return server;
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
     * Runs the main looper until the condition holds, for at most 20 seconds.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call())
        {
            assertTrue("timed out waiting: " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
