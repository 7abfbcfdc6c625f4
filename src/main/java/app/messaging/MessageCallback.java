/*
 * Receives a change event carrying the manager's current, newest-first message list.
 */
package app.messaging;

import app.signature.ChangeEvent;

import java.util.List;

public interface MessageCallback {

    void invoke(ChangeEvent<List<Message>> event);
}
