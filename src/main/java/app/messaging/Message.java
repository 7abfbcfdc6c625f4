package app.messaging;

import app.dialog.BaseApplication;
import app.messaging2.MessageStatus;
import b.t.z;
import h.a.a.i;
import h.a.a.m;
import h.a.a.n;
import h.b.b_2;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * One message, stored as pretty-printed JSON in "<messageId>.message" under the messaging
 * directory. save() and the File constructor must agree on the keys Status, SentAt, To, From,
 * Subject, Content and on the "yyyy/MM/dd HH:mm:ss" pattern.
 */
public class Message {

    public UUID messageId;
    public MessageStatus status;
    public h.a.a.c_2 sentAt;
    public String recipient;
    public String sender;
    public String subject;
    public String content;

    public Message(UUID messageId, MessageStatus status) {
        this.messageId = messageId;
        this.status = status;
    }

    /**
     * Picks one of three patterns: "HH:mm" when the two values compare equal, "E HH:mm" when the
     * offset is below the threshold, and "d MMM yyyy" otherwise.
     */
    public String formatSentAt() {
        m sentTime = new m(sentAt.b, sentAt.c);
        h.a.a.w.c_2 current = new h.a.a.c_2();
        m now = new m(current.b, current.c);

        h.a.a.w.e_2 offset = i.a(sentTime.f(), now.f());
        if (offset.b < 0) {
            // Negate the day count, failing when it does not fit in an int
            int days = offset.b;
            // Widening to long first means Integer.MIN_VALUE (-2147483648) negates to 2147483648,
            // which is caught rather than wrapping back to itself.
            long negated = (long) days * -1;
            if (negated < Integer.MIN_VALUE || negated > Integer.MAX_VALUE)
                throw new ArithmeticException("Multiplication overflows an int: " + days + " * -1");
            offset = i.a((int) negated);
        }

        if (sentTime.compareTo(now) == 0)
            return h.a.a.z.a_2.a("HH:mm").a(new n(sentAt.b, sentAt.c));

        h.a.a.w.e_2 threshold = i.j;
        // With no threshold, only a negative offset counts as below it.
        boolean isBelowThreshold = threshold == null ? offset.b < 0 : offset.b < threshold.b;
        if (isBelowThreshold)
            return sentAt.a("E HH:mm");

        return h.a.a.z.a_2.a("d MMM yyyy").a(sentTime);
    }

    public Message(File file) throws IOException {
        // The id comes from the file name, so the name must be what save() writes. UUID.fromString
        // throws for anything else, and load() logs and skips such files.
        messageId = UUID.fromString(z.c(file.getName(), '.'));

        String content = z.d(file);
        b_2 messageObject = BaseApplication.objectMapper.readValue(content, b_2.class);

        // valueOf throws unless the stored text exactly matches a MessageStatus constant name.
        this.status = MessageStatus.valueOf(messageObject.n("Status"));
        this.sentAt = z.a(messageObject, "SentAt", "yyyy/MM/dd HH:mm:ss");
        this.recipient = messageObject.n("To");
        this.sender = messageObject.n("From");
        this.subject = messageObject.n("Subject");
        this.content = messageObject.n("Content");
    }

    public void save() throws IOException {
        b_2 messageObject = new b_2();
        messageObject.a("Status", status.toString());
        // A null sentAt is stored as null rather than formatted.
        messageObject.a("SentAt", this.sentAt == null ? null : this.sentAt.a("yyyy/MM/dd HH:mm:ss"));
        messageObject.a("To", recipient);
        messageObject.a("From", sender);
        messageObject.a("Subject", subject);
        messageObject.a("Content", content);


        // This name must match the one in deleteFile() and the one the File constructor parses.
        File messageFile = new File(MessageManager.getDirectory(), messageId.toString() + ".message");
        z.a(BaseApplication.objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(messageObject), messageFile);
    }

    public void deleteFile() {
        File messageFile = new File(MessageManager.getDirectory(), messageId.toString() + ".message");
        messageFile.delete();
    }
}
