/*
 * Deletes one message locally, then asks the server to delete it. The message is removed from the
 * manager's map, its file is deleted and listeners are notified before the request, so a failed
 * request is only logged.
 */
package app.messaging;

import app.logging.FileLogger;
import app.services.logging.LogSeverity;
import app.task.requests.CommsRequest;
import app.task.requests.CommsScheduler;
import app.task.requests.DeleteMessage;

import java.util.UUID;

public class DeleteTask implements Runnable {

    public final MessageManager manager;
    public final UUID messageId;

    public DeleteTask(MessageManager manager, UUID messageId) {
        this.manager = manager;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        synchronized (this) {
            // Read before removal so the file can still be deleted after the map entry is gone.
            Message message = manager.messages.get(messageId);
            manager.messages.remove(messageId);
            message.deleteFile();

            manager.notifyListeners();

            CommsRequest request = new DeleteMessage(messageId);
            CommsScheduler.Instance.send(request);
            if (!request.isSuccessful())
                FileLogger.log(null, LogSeverity.Error, request.error, "Error marking message as read: " + messageId.toString(), null);
        }
    }
}
