package app.statemachine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.renvaro.selfservice.Application;
import com.renvaro.stub.StubServer;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.task.TaskManager;
import app.task.TaskTestSupport;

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

    /** A sign-in brings the tasks the back office holds for the user: the task queue stores them, reports their delivery and tells the user. */
    @Test
    public void signInBringsTheUsersTasks() throws Exception
    {
        final UUID taskId = TaskTestSupport.addTask(server, "tenant", UUID.randomUUID(), "RepairAppointment", "Kitchen tap dripping");
        TaskTestSupport.signIn("tenant", "Tenant123");

        TaskTestSupport.waitFor("TaskDelivered at the back office", () -> server.office.tasks.get(taskId).delivered);
        TaskManager tasks = ((Application) RuntimeEnvironment.getApplication()).getTaskManager();
        tasks.loadFromDisk();
        assertEquals("Kitchen tap dripping", tasks.findTask(taskId).getCurrentWorkingTask().data.findDataItem("Description").getValue());
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        TaskTestSupport.waitFor("new tasks notice", () -> shadowOf(notices).getNotification(65282) != null);
        assertEquals("New tasks", shadowOf(notices).getNotification(65282).extras.getString(Notification.EXTRA_TITLE));
    }

    /** A task whose data the back office leaves out of the updates, as over its inline limit, is fetched with GetTask2 and stored. */
    @Test
    public void signInFetchesTaskDataLeftOutOfTheUpdates() throws Exception
    {
        final String description = "Damp in the bedroom. ".repeat(server.office.taskDataInlineLimit / 20 + 1);
        final UUID taskId = TaskTestSupport.addTask(server, "tenant", UUID.randomUUID(), "RepairAppointment", description);
        TaskTestSupport.signIn("tenant", "Tenant123");

        TaskTestSupport.waitFor("TaskDelivered at the back office", () -> server.office.tasks.get(taskId).delivered);
        TaskManager tasks = ((Application) RuntimeEnvironment.getApplication()).getTaskManager();
        tasks.loadFromDisk();
        assertEquals(description, tasks.findTask(taskId).getCurrentWorkingTask().data.findDataItem("Description").getValue());
    }
}
