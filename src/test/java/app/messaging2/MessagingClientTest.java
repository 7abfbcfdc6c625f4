package app.messaging2;

import static org.junit.Assert.assertEquals;

import app.services.trust.StubServerRule;

import com.renvaro.stub.BackOffice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.ClassRule;
import org.junit.Test;

public class MessagingClientTest
{
    @ClassRule
    public static final StubServerRule office = new StubServerRule();

    @Test
    public void newMessagesAreListedThenFetched() throws Exception
    {
        BackOffice backOffice = office.server.office;
        backOffice.addUser("jo", "Secret123");
        BackOffice.Message message = new BackOffice.Message(UUID.randomUUID(), "jo");
        message.from = "Housing Office";
        message.subject = "Your repair";
        message.content = "The plumber calls on Friday.";
        backOffice.messages.put(message.id, message);
        MessagingClient client = new MessagingClient(office.url("Messaging"), false, "jo", office.signIn("jo", "Secret123"));

        List<UserMessageStatus> statuses = client.fetchStatusUpdates(new ArrayList<UserMessageStatus>());
        assertEquals(1, statuses.size());
        assertEquals(message.id, statuses.get(0).id);

        List<UserMessage> messages = client.fetchMessages(Collections.singletonList(message.id));
        assertEquals("Your repair", messages.get(0).subject);
        assertEquals("The plumber calls on Friday.", messages.get(0).content);
    }
}
