/*
 * Builds the GetUserMessageUpdates call, which sends the ids and statuses the client already knows
 * as one currentMessages element. MessagingClient.fetchStatusUpdates fills currentMessages from a
 * plain list before it builds the envelope.
 */
package app.messaging2;

import app.services.trust.ServiceRequest;
import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class GetUserMessageUpdatesRequest extends ServiceRequest {
    public static final String soapAction = "http://schemas.vendor.example/2009/01/Mobile" + "/IMessagingService/" + "GetUserMessageUpdates";

    public GetUserMessageUpdatesRequest() {
        super("http://schemas.vendor.example/2009/01/Mobile", "GetUserMessageUpdates");
    }

    /**
     * Typed as UserMessageStatusList, so its items are written as UserMessageStatus elements in
     * the request namespace, not in the namespace that UserMessageStatusArray uses for replies.
     */
    public UserMessageStatusList currentMessages;

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return currentMessages;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                currentMessages = value == null ? null : (UserMessageStatusList) value;
                return;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        return 1;
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.name = "currentMessages";
                // Unlike the guid arrays in the other requests, the type here is a class, so the
                // element layout comes from UserMessageStatusList itself.
                info.type = UserMessageStatusList.class;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
