/*
 * Checks the life of a scheduled task. The stub office gets a task for "tenant" before the
 * sign-in, so the sign-in's task queue delivers it, and a form of the same id is installed
 * locally. One test opens that task from the launch screen, completes it through the form's bridge
 * and confirms. It then finds the completion event at the office carrying the entered text. The
 * other test checks that the delivery event is flagged as scheduled. Each test has its own server,
 * which teardown stops.
 */
package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.renvaro.selfservice.b3living.R;
import com.renvaro.stub.BackOffice;
import com.renvaro.stub.StubServer;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.task.TaskTestSupport;

@RunWith(RobolectricTestRunner.class)
public class TaskCompletionTest
{
    /**
     * JUnit makes a new instance for each test, so every test uses a fresh random form id.
     */
    private final UUID formId = UUID.randomUUID();
    private StubServer server;
    private UUID taskId;

    @Before
    public void setUp() throws Exception
    {
        server = TaskTestSupport.startUp();
        // The task must exist at the office before sign-in, because the sign-in's task queue is
        // what fetches it.
        taskId = TaskTestSupport.addTask(server, "tenant", formId, "RepairAppointment", "Kitchen tap dripping");
        TaskTestSupport.signIn("tenant", "Tenant123");
        // Installs the form for the task's form id, so the delivered task has a form to open with.
        TaskTestSupport.installForm(formId, "RepairAppointment", "Description");
    }

    @After
    public void tearDown()
    {
        TaskTestSupport.shutDown(server);
    }

    /**
     * The user's task, brought by the sign-in's task queue (delivery reported, the user told), opened, filled in and
     * completed, comes back to the back office as completed.
     */
    @Test
    public void completedTaskReachesTheBackOffice() throws Exception
    {
        // The office marks the task delivered only when the device reports delivery.
        TaskTestSupport.waitFor("task delivered", () -> server.office.tasks.get(taskId).delivered);
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls for notification 65282 and then checks its title, which shows the user was told
        // about the new task.
        TaskTestSupport.waitFor("new tasks notice", () -> shadowOf(notices).getNotification(65282) != null);
        assertEquals("New tasks", shadowOf(notices).getNotification(65282).extras.getString(Notification.EXTRA_TITLE));

        // the launch screen the sign-in leads to reads the stored tasks and opens the form
        LaunchScreenActivity launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        // openForm only queues an intent. The task screen is built from it in the next step.
        launch.openForm(formId);
        final TaskActivity activity = Robolectric.buildActivity(TaskActivity.class, shadowOf(launch).getNextStartedActivity()).setup().get();
        final WebView webView = (WebView) activity.findViewById(R.id.task_viewer);
        TaskTestSupport.waitFor("form loaded", () -> activity.task != null && shadowOf(webView).getLastLoadedUrl() != null);
        // The opened task carries the office's task id, so it is the delivered task rather than a
        // new one.
        assertEquals(taskId, activity.task.taskId);

        JSONObject data = activity.task.getCurrentWorkingTask().toJson();
        data.put("dataItems", new JSONArray("[{\"name\":\"Description\",\"type\":\"string\",\"value\":\"Tap fixed, washer replaced\"}]"));
        ((TaskActivity) shadowOf(webView).getJavascriptInterface("NativeHostProxy"))
                .callHost(new JSONObject().put("actionName", "CompleteTask").put("parameters", new JSONObject().put("data", data)).toString());
        final View panel = activity.findViewById(R.id.dialog_panel);
        TaskTestSupport.waitFor("confirmation", () -> panel.getVisibility() == View.VISIBLE);
        // CompleteTask first shows a confirmation. Only its left button lets the completion go on
        // to the office.
        activity.findViewById(R.id.dialog_left_button).performClick();

        // Completion reaches the office asynchronously, so the test polls the stub before checking
        // the activity and the events.
        TaskTestSupport.waitFor("completion at the back office", () -> server.office.tasks.get(taskId).completed);
        assertTrue(activity.isFinishing());
        // The loop keeps the last event marked as a completion, in the order eventsOf returns
        // them.
        BackOffice.TaskEvent completion = null;
        for (BackOffice.TaskEvent event : server.office.eventsOf(taskId))
        {
            if (event.completion)
            {
                completion = event;
            }
        }
        assertEquals("RepairAppointment.TaskComplete", completion.messageName);
        // The event text is also the failure message, so a miss shows what was actually sent.
        assertTrue(completion.text(), completion.text().contains("Tap fixed, washer replaced"));
    }

    /** The delivery event of the scheduled task, which carries the task's id, reaches the back office marked as for a scheduled task. */
    @Test
    public void aScheduledTasksDeliveryIsSentAsScheduled() throws Exception
    {
        TaskTestSupport.waitFor("task delivered", () -> server.office.tasks.get(taskId).delivered);
        // Takes the first event whose message name ends in ".TaskDelivered". get() throws
        // NoSuchElementException if there is none.
        BackOffice.TaskEvent delivery = server.office.eventsOf(taskId).stream().filter(e -> e.messageName.endsWith(".TaskDelivered")).findFirst().get();
        assertTrue(delivery.scheduled);
    }
}
