/*
 * Receives the reply to GetUserMessageUpdates. registerTypes runs on the envelope before the call,
 * so the response element maps to this class and its result element maps to
 * UserMessageStatusArray. The parsed list then lands in statuses through setProperty at index 0,
 * and MessagingClient returns it.
 */
package app.messaging2;

import app.services.trust.ComplexRequest;
import app.services.trust.SoapMessage;
import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;
import java.util.List;

public class GetUserMessageUpdatesResponse extends ComplexRequest {
    /**
     * Shared static description of the result array: it names the element
     * GetUserMessageUpdatesResult and gives UserMessageStatusArray as the array class and
     * UserMessageStatus as its items.
     */
    public static UserMessageStatusSchema resultInfo = new UserMessageStatusSchema("GetUserMessageUpdatesResult");

    public GetUserMessageUpdatesResponse() {
        super("GetUserMessageUpdatesResponse");
    }

    public List<UserMessageStatus> statuses;

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return statuses;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                statuses = (List<UserMessageStatus>) value;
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
                info.name = "GetUserMessageUpdatesResult";
                info.type = UserMessageStatusArray.class;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * The first mapping passes no schema info. The second ties the result element to the shared
     * resultInfo, so its entries are read as UserMessageStatus.
     */
    public static void registerTypes(SoapMessage env) {
        env.addMapping("http://schemas.vendor.example/2009/01/Mobile", "GetUserMessageUpdatesResponse", GetUserMessageUpdatesResponse.class, null);
        env.addMapping("http://schemas.vendor.example/2009/01/Mobile", "GetUserMessageUpdatesResult", UserMessageStatusArray.class, resultInfo);
    }
}
