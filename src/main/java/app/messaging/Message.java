/*
 * Represents one message and stores it as pretty-printed JSON in a file named by its id plus
 * .message in the manager's directory. The id-and-status constructor makes a placeholder with no
 * content, and the file constructor reads a saved message back. save writes every field over that
 * same file, and deleteFile removes it.
 */
package app.messaging;

import app.dialog.BaseApplication;
import app.messaging2.MessageStatus;
import app.util.AppFiles;
import org.json.JSONObject;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

public class Message {

    public UUID messageId;
    public MessageStatus status;
    public DateTime sentAt;
    public String recipient;
    public String sender;
    public String subject;
    public String content;

    public Message(UUID messageId, MessageStatus status) {
        this.messageId = messageId;
        this.status = status;
    }

    /**
     * Chooses a label by calendar-day distance: the same day gives HH:mm, under seven days gives
     * short weekday and time, and anything older gives d MMM yyyy. sentAt must be set.
     */
    public String formatSentAt() {
        LocalDate sentTime = sentAt.toLocalDate();
        LocalDate now = new DateTime().toLocalDate();

        // Both ends are taken at start of day, so a message sent at 23:50 yesterday counts as one
        // day at 00:10 today.
        Days offset = Days.daysBetween(sentTime.toDateTimeAtStartOfDay(), now.toDateTimeAtStartOfDay());
        if (offset.getDays() < 0) {
            // Negate the day count; Integer.MIN_VALUE throws ArithmeticException instead of
            // wrapping back to itself.
            offset = offset.multipliedBy(-1);
        }

        if (sentTime.compareTo(now) == 0)
            return DateTimeFormat.forPattern("HH:mm").print(sentAt.toLocalTime());

        if (offset.isLessThan(Days.SEVEN))
            return sentAt.toString("E HH:mm");

        return DateTimeFormat.forPattern("d MMM yyyy").print(sentTime);
    }

    public Message(File file) throws IOException {
        // A file whose name is a UUID plus .message yields that UUID; any other name throws, which
        // load logs and skips.
        messageId = UUID.fromString(AppFiles.substringBeforeLast(file.getName(), '.'));

        String content = AppFiles.readText(file);
        JSONObject messageObject = BaseApplication.objectMapper.readValue(content, JSONObject.class);

        // A missing or unrecognised Status makes valueOf throw, so the file is not loaded.
        this.status = MessageStatus.valueOf(messageObject.optString("Status"));
        this.sentAt = AppFiles.readDate(messageObject, "SentAt", "yyyy/MM/dd HH:mm:ss");
        this.recipient = messageObject.optString("To");
        this.sender = messageObject.optString("From");
        this.subject = messageObject.optString("Subject");
        this.content = messageObject.optString("Content");
    }

    public void save() throws IOException, JSONException {
        JSONObject messageObject = new JSONObject();
        messageObject.put("Status", status.toString());
        messageObject.put("SentAt", this.sentAt == null ? null : this.sentAt.toString("yyyy/MM/dd HH:mm:ss"));
        messageObject.put("To", recipient);
        messageObject.put("From", sender);
        messageObject.put("Subject", subject);
        messageObject.put("Content", content);


        File messageFile = new File(MessageManager.getDirectory(), messageId.toString() + ".message");
        AppFiles.writeText(BaseApplication.objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(messageObject), messageFile);
    }

    public void deleteFile() {
        File messageFile = new File(MessageManager.getDirectory(), messageId.toString() + ".message");
        messageFile.delete();
    }
}
