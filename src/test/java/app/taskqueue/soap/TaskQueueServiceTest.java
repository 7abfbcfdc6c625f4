package app.taskqueue.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.services.trust.StubServerRule;

import com.renvaro.stub.BackOffice;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.ClassRule;
import org.junit.Test;

public class TaskQueueServiceTest
{
    @ClassRule
    public static final StubServerRule office = new StubServerRule();

    @Test
    public void newTaskIsListedUntilTheDeviceHoldsIt() throws Exception
    {
        BackOffice backOffice = office.server.office;
        backOffice.addUser("jo", "Secret123");
        BackOffice.Task task = new BackOffice.Task(UUID.randomUUID(), "jo");
        task.formTypeId = UUID.randomUUID();
        task.content = "{\"repair\":\"Kitchen tap\"}";
        backOffice.tasks.put(task.id, task);
        TaskQueueService service = new TaskQueueService(office.url("Task Queue"), false, "jo", office.signIn("jo", "Secret123"));

        List<TaskUpdateInfo> updates = service.getTasksOnDevice(Collections.<UUID>emptyList(), "jo", FormatType.Json);
        assertEquals(1, updates.size());
        assertEquals(task.id, updates.get(0).id);
        assertEquals(TaskUpdateKind.New, updates.get(0).status);

        assertTrue(service.getTasksOnDevice(Collections.singletonList(task.id), "jo", FormatType.Json).isEmpty());
        assertEquals(task.content, service.getTask2(task.id, FormatType.Json).taskData.getContent());
    }
}
