/*
 * Signs the tenant in against the stub back office with TaskTestSupport and checks what the app's
 * task queue brings down afterwards. The first test covers a resource that a task names; the
 * second covers task data too large to ride inside the task updates. Both tests poll, because the
 * downloads finish after sign-in returns. Each uses a fresh random form id.
 */
package app.statemachine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.renvaro.selfservice.Application;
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
import org.robolectric.RuntimeEnvironment;

import app.task.TaskManager;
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
        // The task's JSON content is edited after addTask and before sign-in, so the office serves
        // the task with the resource name in it.
        task.content = new JSONObject(task.content).put("resourceNames", new JSONArray().put("EmergencyContacts.txt")).toString();
        TaskTestSupport.signIn("tenant", "Tenant123");

        final File cached = new File(TaskResourceStore.getCacheDirectory(), "EmergencyContacts.txt");
        final byte[] resource = server.office.taskResources.get("EmergencyContacts.txt");
        // The cached file holds Base64 text. The wait compares decoded lengths so it does not pass
        // on a partly written file, and the bytes are then compared in full.
        TaskTestSupport.waitFor("resource downloaded", () -> cached.isFile() && resource.length == Base64.decode(AppFiles.readText(cached), Base64.DEFAULT).length);
        assertArrayEquals(resource, Base64.decode(AppFiles.readText(cached), Base64.DEFAULT));
    }

    /** A task whose data the back office leaves out of the updates, as over its inline limit, is fetched with GetTask2 and stored. */
    @Test
    public void signInFetchesTaskDataLeftOutOfTheUpdates() throws Exception
    {
        // Each repeat is 21 characters, so limit / 20 + 1 repeats always exceed the limit. For
        // example, a limit of 1000 gives 51 repeats, which is 1071 characters.
        final String description = "Damp in the bedroom. ".repeat(server.office.taskDataInlineLimit / 20 + 1);
        final UUID taskId = TaskTestSupport.addTask(server, "tenant", UUID.randomUUID(), "RepairAppointment", description);
        TaskTestSupport.signIn("tenant", "Tenant123");

        // The test waits until the office has seen TaskDelivered before reading the device's copy
        // of the task.
        TaskTestSupport.waitFor("TaskDelivered at the back office", () -> server.office.tasks.get(taskId).delivered);
        TaskManager tasks = ((Application) RuntimeEnvironment.getApplication()).getTaskManager();
        // Reloading from disk makes the assertion read the stored task rather than only what is
        // held in memory.
        tasks.loadFromDisk();
        assertEquals(description, tasks.findTask(taskId).getCurrentWorkingTask().data.findDataItem("Description").getValue());
    }
}
