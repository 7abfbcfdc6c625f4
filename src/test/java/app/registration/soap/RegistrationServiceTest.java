package app.registration.soap;

import static org.junit.Assert.assertEquals;

import app.services.trust.StubServerRule;
import app.signature.Uuids;
import app.taskqueue.soap.FormatType;
import app.taskqueue.soap.TaskData;
import app.taskqueue.soap.TaskMessage;

import com.renvaro.stub.BackOffice;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.joda.time.DateTime;
import org.junit.ClassRule;
import org.junit.Test;

public class RegistrationServiceTest
{
    @ClassRule
    public static final StubServerRule office = new StubServerRule();

    @Test
    public void requestIsSentWithoutSigningIn() throws Exception
    {
        office.server.office.requestTemplates.put("Register", "{\"Reference\":\"${reference}\",\"Email\":\"${Email}\"}");
        TaskMessage message = new TaskMessage();
        message.messageId = UUID.randomUUID();
        message.messageName = "Register";
        message.taskId = Uuids.EMPTY;
        message.sentAt = DateTime.now();
        message.taskData = new TaskData();
        message.taskData.format = FormatType.Json;
        message.taskData.data = "{\"Email\":\"jo@example.org\"}".getBytes(StandardCharsets.UTF_8);

        TaskData answer = new RegistrationService(office.url("Registration"), false).sendRequest(message);

        BackOffice.ReceivedRequest received = office.server.office.requests.get(0);
        assertEquals("Register", received.name);
        assertEquals("{\"Reference\":\"" + received.reference + "\",\"Email\":\"jo@example.org\"}", answer.getContent());
    }
}
