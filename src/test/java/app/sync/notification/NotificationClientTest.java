package app.sync.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.services.trust.SoapMessage;
import app.services.trust.StubServerRule;

import com.renvaro.stub.BackOffice;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The notification calls as app.task.requests makes them: the plain client with the request
 * classes of this package.
 */
public class NotificationClientTest
{
    @ClassRule
    public static final StubServerRule office = new StubServerRule();

    @Test
    public void deviceIsRegisteredForNotifications() throws Exception
    {
        office.server.office.addUser("jo", "Secret123");
        HttpServiceTransport client = new HttpServiceTransport(office.url("Notification"), false, "jo", office.signIn("jo", "Secret123"));
        RegisterExternalNotificationClient request = new RegisterExternalNotificationClient();
        request.clientId = "push-token-1";
        SoapMessage message = client.buildRequest(request, true);
        message.addMapping("http://tempuri.org/", "RegisterExternalNotificationClientResponse", RegisterExternalNotificationClientResponse.class, null);

        client.invoke(message, "http://tempuri.org/INotificationService/RegisterExternalNotificationClient");

        assertTrue(message.bodyIn instanceof RegisterExternalNotificationClientResponse);
        BackOffice.NotificationClient registered = office.server.office.notificationClients.get(0);
        assertEquals("jo", registered.user);
        assertEquals("Android", registered.clientType);
        assertEquals("push-token-1", registered.clientId);
    }
}
