package app.statemachine;

import static org.junit.Assert.assertArrayEquals;

import android.util.Base64;

import com.renvaro.stub.BackOffice;
import com.renvaro.stub.StubServer;

import java.io.File;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.task.TaskResourceStore;
import app.task.TaskTestSupport;
import app.util.AppFiles;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueServiceTest
{
    private StubServer server;

    @Before
    public void setUp() throws Exception
    {
        server = TaskTestSupport.startUp();
    }

    @After
    public void tearDown()
    {
        TaskTestSupport.shutDown(server);
    }

    /** A task that names a resource brings it down when the sign-in's task queue stores the task (GetResourceWithSearchString, GetResourceData). */
    @Test
    public void aTasksResourceComesWithIt() throws Exception
    {
        BackOffice.Task task = server.office.tasks.get(TaskTestSupport.addTask(server, "tenant", UUID.randomUUID(), "RepairAppointment", "Gas smell"));
        task.content = new JSONObject(task.content).put("resourceNames", new JSONArray().put("EmergencyContacts.txt")).toString();
        TaskTestSupport.signIn("tenant", "Tenant123");

        final File cached = new File(TaskResourceStore.getCacheDirectory(), "EmergencyContacts.txt");
        final byte[] resource = server.office.taskResources.get("EmergencyContacts.txt");
        TaskTestSupport.waitFor("resource downloaded", () -> cached.isFile() && resource.length == Base64.decode(AppFiles.readText(cached), Base64.DEFAULT).length);
        assertArrayEquals(resource, Base64.decode(AppFiles.readText(cached), Base64.DEFAULT));
    }
}
