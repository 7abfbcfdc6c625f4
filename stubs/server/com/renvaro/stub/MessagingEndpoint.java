// Stand-in server for the back office: part of the stub SOAP server used by tests and the start
// command in place of the real back-office services. It is not part of the app.
package com.renvaro.stub;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Element;

/**
 * IMessagingService (contract namespace of the app's Mobile services): the signed-in user's
 * messages, their status changes against what the device holds, and acknowledging, reading and
 * deleting them.
 */
public class MessagingEndpoint extends Endpoint
{
    public MessagingEndpoint(StubServer server)
    {
        super(server, "Messaging", MOBILE, "IMessagingService");
    }

    @Override
    public XmlNode handle(SoapCall call) throws ServiceFault
    {
        XmlNode response = response(call);
        switch (call.operationName())
        {
            case "GetUserMessageUpdates":
            {
                // Messages the device does not hold (and that are not deleted) and messages whose
                // status differs come back with the server's status; messages the server no longer
                // has come back as Deleted.
                Map<UUID, String> onDevice = new HashMap<>();
                for (Element status : SoapCall.children(call.param("currentMessages")))
                {
                    String id = SoapCall.text(status, "Id");
                    if (id != null)
                    {
                        onDevice.put(SoapCall.uuid(id, "message id"), SoapCall.text(status, "Status"));
                    }
                }
                XmlNode result = response.add("GetUserMessageUpdatesResult");
                for (BackOffice.Message m : office.messagesOf(call.user))
                {
                    boolean held = onDevice.containsKey(m.id);
                    String deviceStatus = onDevice.remove(m.id);
                    if (held ? !m.status.equals(deviceStatus) : !"Deleted".equals(m.status))
                    {
                        result.add(MESSAGING, "UserMessageStatus").value("Id", m.id.toString()).value("Status", m.status);
                    }
                }
                for (UUID gone : onDevice.keySet())
                {
                    result.add(MESSAGING, "UserMessageStatus").value("Id", gone.toString()).value("Status", "Deleted");
                }
                return response;
            }
            case "GetUserMessages":
            {
                XmlNode result = response.add("GetUserMessagesResult");
                for (UUID id : call.guids("messageIds"))
                {
                    BackOffice.Message m = office.messages.get(id);
                    if (m == null || !m.user.equalsIgnoreCase(call.user))
                    {
                        continue;
                    }
                    XmlNode node = result.add(MESSAGING, "UserMessage");
                    if (m.attachments.isEmpty())
                    {
                        node.value("Attachments", null);
                    }
                    else
                    {
                        XmlNode list = node.add("Attachments");
                        for (Map.Entry<String, byte[]> a : m.attachments.entrySet())
                        {
                            list.add("MessageAttachment").value("Name", a.getKey()).value("Content", base64(a.getValue()));
                        }
                    }
                    node.value("Content", m.content).value("From", m.from).value("Id", m.id.toString()).value("SentAt", iso(m.sentAt))
                            .value("Status", m.status).value("Subject", m.subject).value("To", m.to);
                }
                return response;
            }
            case "AcknowledgeMessages":
            {
                for (UUID id : call.guids("messageIds"))
                {
                    BackOffice.Message m = own(call, id);
                    if ("Created".equals(m.status))
                    {
                        m.status = "Received";
                    }
                }
                return response;
            }
            case "MarkMessageAsRead":
            {
                BackOffice.Message m = own(call, SoapCall.uuid(call.required("id"), "message id"));
                if (!"Deleted".equals(m.status))
                {
                    m.status = "Read";
                }
                return response;
            }
            case "MarkMessageAsDeleted":
                own(call, SoapCall.uuid(call.required("id"), "message id")).status = "Deleted";
                return response;
            default:
                return null;
        }
    }

    private BackOffice.Message own(SoapCall call, UUID id) throws ServiceFault
    {
        BackOffice.Message m = office.messages.get(id);
        if (m == null || !m.user.equalsIgnoreCase(call.user))
        {
            throw new ServiceFault(ServiceFault.NOT_FOUND, "The message " + id + " is not known.");
        }
        return m;
    }
}
