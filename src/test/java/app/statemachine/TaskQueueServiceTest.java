package app.statemachine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.renvaro.stub.StubServer;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources2.ValidationStatus;
import app.signature.ChangeEvent;
import app.task.Task;
import app.task.TaskTestSupport;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueServiceTest
{
    private StubServer server;

    @Before
    public void setUp() throws Exception
    {
        server = TaskTestSupport.startUp();
        TaskTestSupport.signIn("tenant", "Tenant123");
    }

    @After
    public void tearDown()
    {
        TaskTestSupport.shutDown(server);
    }

    /** Once the user is validated, the task queue brings the tasks the back office holds for them, reports their delivery and tells the user. */
    @Test
    public void validationBringsTheUsersTasks() throws Exception
    {
        final UUID taskId = TaskTestSupport.addTask(server, "tenant", UUID.randomUUID(), "RepairAppointment", "Kitchen tap dripping");
        TaskQueueService service = Robolectric.buildService(TaskQueueService.class).create().get();
        final List<TaskQueueResult> results = new CopyOnWriteArrayList<>();
        service.queue.completedListeners.listeners.add(new TaskQueueListener()
        {
            @Override
            public void onQueueResult(ChangeEvent<TaskQueueResult> e)
            {
                results.add(e.value);
            }
        });

        service.onValidation(ValidationStatus.Valid);

        TaskTestSupport.waitFor("queue run", () -> !results.isEmpty());
        TaskQueueResult result = results.get(0);
        assertEquals(TaskQueueStatus.Succeeded, result.status);
        Task task = null;
        for (Task t : result.newTasks)
        {
            if (t.taskId.equals(taskId))
            {
                task = t;
            }
        }
        assertEquals("Kitchen tap dripping", task.getCurrentWorkingTask().data.findDataItem("Description").getValue());
        TaskTestSupport.waitFor("TaskDelivered at the back office", () -> server.office.tasks.get(taskId).delivered);
        Notification shown = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(65282);
        assertEquals("New tasks", shown.extras.getString(Notification.EXTRA_TITLE));
    }
}
