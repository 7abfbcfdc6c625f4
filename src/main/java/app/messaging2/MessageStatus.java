/*
 * Message lifecycle states, sent and parsed by their exact constant names through name() and
 * valueOf.
 */
package app.messaging2;

public enum MessageStatus {
    Created,
    Received,
    Read,
    Deleted
}
