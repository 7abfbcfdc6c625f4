/*
 * Keeps the messages in memory, keyed by id and backed by their files, and brings them in line
 * with the server. synchronise runs on a pooled thread: it loads the files on first use, sends
 * every local id and status, applies the returned statuses, downloads messages the device lacks,
 * then acknowledges newly created ones. Reads and changes to the map happen in blocks synchronized
 * on the single instance, while each network request runs outside them. Listeners registered on
 * the invoker receive the sorted list whenever notifyListeners is called.
 */
package app.messaging;

import app.dialog.BaseApplication;
import app.logging.FileLogger;
import app.messaging2.MessageStatus;
import app.messaging2.UserMessage;
import app.messaging2.UserMessageStatus;
import app.notifications.MessageNotification;
import app.services.logging.LogSeverity;
import app.signature.ChangeEvent;
import app.task.requests.AcknowledgeMessagesRequest;
import app.task.requests.CommsRequest;
import app.task.requests.CommsScheduler;
import app.task.requests.GetMessageUpdates;
import app.task.requests.GetMessages;
import app.util.AppFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum MessageManager {

    Instance;

    /**
     * Cached by getDirectory on first call and reused afterwards.
     */
    public static File directory;
    /**
     * A cached thread pool, so overlapping synchronise calls each get a thread and can run at the
     * same time.
     */
    public static ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Null until load runs; getMessages and countUnread treat null as an empty inbox.
     */
    public HashMap<UUID, Message> messages;
    public MessageCallbackInvoker listener = new MessageCallbackInvoker();

    public final void notifyListeners() {
        // The list is only built when someone is listening.
        if (listener.hasListeners())
            listener.dispatch(new ChangeEvent<List<Message>>(this, getMessages()));
    }

    public static void load(MessageManager manager) {
        // Starts from a fresh map, so earlier in-memory state is replaced by what the files hold.
        // A file that fails to parse is logged as a warning and skipped, and the rest still load.
        manager.messages = new HashMap<UUID, Message>();
        File directory = getDirectory();
        for (File file : directory.listFiles()) {
            try {
                Message message = new Message(file);
                manager.messages.put(message.messageId, message);
            } catch (Exception ex) {
                FileLogger.log(null, LogSeverity.Warning, ex, "Unable to load message " + file.getName(), null);
            }
        }
    }

    public static void acknowledge(MessageManager manager) {
        ArrayList<UUID> messageIds = new ArrayList<UUID>();
        // Created messages become Received under the lock, and listeners and the server are
        // reached after it is released. The request is sent even when no ids were collected.
        synchronized (manager) {
            for (Message message : manager.messages.values()) {
                if (message.status.equals(MessageStatus.Created)) {
                    messageIds.add(message.messageId);
                    message.status = MessageStatus.Received;
                }
            }
        }
        manager.notifyListeners();

        CommsRequest request = new AcknowledgeMessagesRequest(messageIds);
        CommsScheduler.Instance.send(request);
        if (!request.isSuccessful())
            FileLogger.log(null, LogSeverity.Error, request.error, "Error acknowledging messages", null);
    }

    public static File getDirectory() {
        if (directory == null) {
            directory = new File(BaseApplication.getDataDirectory(), "Messaging");
            if (!directory.exists())
                directory.mkdir();
        }
        return directory;
    }

    /**
     * Returns a new list, newest first, so callers can keep it without holding the lock.
     */
    public List<Message> getMessages() {
        synchronized (this) {
            if (messages == null)
                return new ArrayList<Message>();

            // Placeholders whose download failed have no sentAt yet and are left out.
            ArrayList<Message> result = new ArrayList<Message>();
            for (Message message : messages.values())
                if (message.sentAt != null)
                    result.add(message);
            Collections.sort(result, new Comparator<Message>() {
                @Override
                public int compare(Message m1, Message m2) {
                    // Comparing m2 to m1 sorts descending: a message sent at 10:00 comes before
                    // one sent at 09:00.
                    return (int) (m2.sentAt.compareTo(m1.sentAt));
                }
            });
            return result;
        }
    }

    /**
     * Counts Created and Received as unread: one Created, one Received and one Read message give
     * 2.
     */
    public int countUnread() {
        if (messages == null)
            return 0;

        int result = 0;
        for (Message message : messages.values())
            if (message.status.equals(MessageStatus.Created) || message.status.equals(MessageStatus.Received))
                result++;

        return result;
    }

    public void synchronise() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The manager is locked while the map is read or changed, not while a request
                    // waits for the network, so readers such as the inbox never wait on one.
                    ArrayList<UserMessageStatus> updates = new ArrayList<UserMessageStatus>();
                    synchronized (MessageManager.this) {
                        if (messages == null)
                            load(MessageManager.this);

                        // Every local id is reported, including placeholders still waiting for
                        // their content.
                        for (UUID messageId : messages.keySet()) {
                            UserMessageStatus update = new UserMessageStatus();
                            update.id = messageId;
                            update.status = messages.get(messageId).status;
                            updates.add(update);
                        }
                    }

                    GetMessageUpdates request = new GetMessageUpdates(updates);
                    CommsScheduler.Instance.send(request);
                    if (request.isSuccessful()) {

                        ArrayList<UUID> toDownload = new ArrayList<UUID>();
                        synchronized (MessageManager.this) {
                            // An id new to the device becomes a placeholder with the server's
                            // status and is queued for download. A known id takes the server's
                            // status and is saved, unless that status is Deleted, in which case it
                            // is removed from the map and its file deleted.
                            for (UserMessageStatus serverStatus : request.messages) {

                                Message localMessage = messages.get(serverStatus.id);
                                if (localMessage == null) {
                                    // The placeholder is not saved here; its file is first written
                                    // when the download below fills it in.
                                    localMessage = new Message(serverStatus.id, serverStatus.status);
                                    messages.put(serverStatus.id, localMessage);
                                    toDownload.add(serverStatus.id);
                                } else {
                                    if (!serverStatus.status.equals(MessageStatus.Deleted)) {
                                        localMessage.status = serverStatus.status;
                                        localMessage.save();
                                    } else {
                                        messages.remove(serverStatus.id);
                                        localMessage.deleteFile();
                                    }
                                }
                            }
                        }

                        if (toDownload.size() > 0) {
                            GetMessages getMessages = new GetMessages(toDownload);
                            CommsScheduler.Instance.send(getMessages);
                            if (getMessages.isSuccessful()) {
                                synchronized (MessageManager.this) {
                                    for (UserMessage downloaded : getMessages.messages) {
                                        // The id is expected to be a placeholder added above; it
                                        // is looked up again because the lock was released during
                                        // the download.
                                        Message localMessage = messages.get(downloaded.id);

                                        localMessage.sentAt = downloaded.sentAt;
                                        localMessage.recipient = downloaded.to;
                                        localMessage.sender = downloaded.from;
                                        localMessage.subject = downloaded.subject;
                                        localMessage.content = downloaded.content;
                                        localMessage.status = downloaded.status;
                                        localMessage.save();

                                        // Show a notification for messages that are still unread
                                        if (localMessage.status != MessageStatus.Read && localMessage.status != MessageStatus.Deleted)
                                            AppFiles.showNotification((int) localMessage.messageId.getMostSignificantBits(), new MessageNotification(BaseApplication.appContext, downloaded));
                                    }
                                }

                            } else
                                FileLogger.log(null, LogSeverity.Error, getMessages.error, "Error getting messages", null);
                        }

                        // Runs whether or not a download happened or succeeded, as long as the
                        // update request succeeded.
                        acknowledge(MessageManager.this);

                    } else
                        FileLogger.log(null, LogSeverity.Error, request.error, "Error getting message updates", null);
                } catch (Exception ex) {
                    // Any exception ends this pass with a logged error, and the next synchronise
                    // call starts over.
                    FileLogger.log(null, LogSeverity.Error, ex, "Error synchronising messages", null);
                }
            }
        });
    }

}
