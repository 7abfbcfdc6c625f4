/*
 * Marks one message as Read by changing its status and saving it to its file, then notifies
 * listeners and tells the server. The local change comes first, so a failed request is only logged
 * and the message stays Read locally.
 */
package app.messaging;

import app.messaging2.MessageStatus;
import app.services.logging.LogSeverity;
import app.logging.FileLogger;
import app.task.requests.CommsRequest;
import app.task.requests.CommsScheduler;
import app.task.requests.MarkMessageAsRead;

import java.util.UUID;

public class MarkReadTask implements Runnable {

    public final MessageManager manager;
    public final UUID messageId;

    public MarkReadTask(MessageManager manager, UUID messageId) {
        this.manager = manager;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        synchronized (this) {
            try {
                Message message = manager.messages.get(messageId);
                message.status = MessageStatus.Read;
                message.save();

                manager.notifyListeners();

                CommsRequest request = new MarkMessageAsRead(messageId);
                CommsScheduler.Instance.send(request);
                if (!request.isSuccessful())
                    FileLogger.log(null, LogSeverity.Error, request.error, "Error marking message as read: " + messageId.toString(), null);
            } catch (Exception ex) {
                FileLogger.log(null, LogSeverity.Error, ex, "Error marking message as read", null);
            }
        }
    }
}
