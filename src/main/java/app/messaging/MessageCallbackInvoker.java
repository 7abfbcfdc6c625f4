/*
 * Adapts the generic dispatcher to MessageCallback: each event is handed to a listener through its
 * invoke method.
 */
package app.messaging;

import app.signature.ChangeEvent;
import app.signature.Dispatcher;

import java.util.List;

public class MessageCallbackInvoker extends Dispatcher<MessageCallback, ChangeEvent<List<Message>>> {

    @Override
    public void dispatch(MessageCallback listener, ChangeEvent<List<Message>> event) {
        listener.invoke(event);
    }
}
