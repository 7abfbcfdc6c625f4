/*
 * Receives the GetUserMessages reply. registerTypes maps the response element to this class and
 * maps the result element to ArrayOfUserMessage with resultInfo. The parsed list is then stored in
 * messages through setProperty at index 0 and returned by MessagingClient.fetchMessages.
 */
package app.messaging2;

import app.services.trust.ComplexRequest;
import app.services.trust.SoapMessage;
import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;
import java.util.List;

public class GetUserMessagesResponse extends ComplexRequest {
    /**
     * Static and shared by every response; it names the result element and supplies
     * ArrayOfUserMessage and UserMessage as the array and item classes.
     */
    public static UserMessageSchema resultInfo = new UserMessageSchema("GetUserMessagesResult");

    public GetUserMessagesResponse() {
        super("GetUserMessagesResponse");
    }

    public List<UserMessage> messages;

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return messages;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                messages = (List<UserMessage>) value;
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
                info.name = "GetUserMessagesResult";
                info.type = ArrayOfUserMessage.class;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Called on the envelope before invoke, as MessagingClient does, so both mappings are in place
     * when the reply is parsed.
     */
    public static void registerTypes(SoapMessage env) {
        env.addMapping("http://schemas.vendor.example/2009/01/Mobile", "GetUserMessagesResponse", GetUserMessagesResponse.class, null);
        env.addMapping("http://schemas.vendor.example/2009/01/Mobile", "GetUserMessagesResult", ArrayOfUserMessage.class, resultInfo);
    }
}
