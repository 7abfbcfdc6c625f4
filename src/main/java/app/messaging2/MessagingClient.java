/*
 * Sends the two fetch calls of the messaging service and returns their parsed results. Each method
 * builds a request object, wraps it in an envelope with buildRequest, registers the matching
 * response types on that envelope, invokes it with the request's SOAP action and casts the parsed
 * body to the response class. A missing body gives null, and a body that fails the cast to
 * ComplexRequest becomes an InvalidResultException.
 */
package app.messaging2;

import app.services.trust.ComplexRequest;
import app.services.trust.GuidArray;
import app.services.trust.ServiceClient;
import app.services.trust.SoapMessage;
import com.renvaro.services.InvalidResultException;

import java.net.URL;
import java.util.List;
import java.util.UUID;

public class MessagingClient extends ServiceClient {
    public MessagingClient(URL endPoint, boolean debug, String customerKey, String token) {
        super(endPoint, debug, customerKey, token);
    }

    public List<UserMessageStatus> fetchStatusUpdates(List<UserMessageStatus> currentMessages) throws InvalidResultException {
        GetUserMessageUpdatesRequest request = new GetUserMessageUpdatesRequest();
        // Wraps the caller's list in UserMessageStatusList so each entry is serialized as a
        // UserMessageStatus element.
        request.currentMessages = new UserMessageStatusList(currentMessages);

        SoapMessage env = buildRequest(request, true);
        // Registered after buildRequest and before invoke, so the mappings exist when the reply is
        // read.
        GetUserMessageUpdatesResponse.registerTypes(env);

        ComplexRequest result;
        try {
            invoke(env, GetUserMessageUpdatesRequest.soapAction);
            result = env.bodyIn != null ? (ComplexRequest) env.bodyIn : null;
        } catch (ClassCastException e) {
            throw new InvalidResultException(e);
        }

        GetUserMessageUpdatesResponse response = (GetUserMessageUpdatesResponse) result;

        return response != null ? response.statuses : null;
    }

    public List<UserMessage> fetchMessages(List<UUID> messageIds) throws InvalidResultException {
        GetUserMessagesRequest request = new GetUserMessagesRequest();
        // These namespace and name values match GetUserMessagesRequest.messageIdsInfo.
        request.messageIds = GuidArray.fromGuids("http://tempuri.org/", "messageIds", "http://schemas.microsoft.com/2003/10/Serialization/Arrays", "guid", messageIds);

        SoapMessage env = buildRequest(request, true);
        GetUserMessagesResponse.registerTypes(env);

        ComplexRequest result;
        try {
            invoke(env, GetUserMessagesRequest.soapAction);
            result = env.bodyIn != null ? (ComplexRequest) env.bodyIn : null;
        } catch (ClassCastException e) {
            throw new InvalidResultException(e);
        }

        GetUserMessagesResponse response = (GetUserMessagesResponse) result;

        return response != null ? response.messages : null;
    }
}
