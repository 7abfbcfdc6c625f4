// Stand-in server for the back office: part of the stub SOAP server used by tests and the start
// command in place of the real back-office services. It is not part of the app.
package com.renvaro.stub;

import java.util.UUID;

/**
 * INotificationService: registers a device's push client for the signed-in user, and takes the
 * acknowledgement of a notification the back office raised for a new task or message.
 */
public class NotificationEndpoint extends Endpoint
{
    public NotificationEndpoint(StubServer server)
    {
        super(server, "Notification", TEMPURI, "INotificationService");
    }

    @Override
    public XmlNode handle(SoapCall call) throws ServiceFault
    {
        switch (call.operationName())
        {
            case "RegisterExternalNotificationClient":
            {
                String clientId = call.required("clientID");
                // One registration per client id; a new user of the same device takes it over.
                office.notificationClients.removeIf(c -> clientId.equals(c.clientId));
                BackOffice.NotificationClient client = new BackOffice.NotificationClient();
                client.user = call.user;
                client.clientType = call.text("clientType");
                client.clientId = clientId;
                office.notificationClients.add(client);
                if (server.verbose)
                {
                    System.out.println("client " + clientId + " (" + client.clientType + ") registered for " + call.user);
                }
                return response(call);
            }
            case "AcknowledgeNotification":
            {
                UUID id = SoapCall.uuid(call.required("notificationId"), "notification id");
                BackOffice.Notification n = office.notifications.get(id);
                if (n == null || !n.user.equalsIgnoreCase(call.user))
                {
                    throw new ServiceFault(ServiceFault.NOT_FOUND, "The notification " + id + " is not known.");
                }
                n.acknowledged = true;
                return response(call);
            }
            default:
                return null;
        }
    }
}
