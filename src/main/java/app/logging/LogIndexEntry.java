/*
 * One line of attachments.txt as read by readIndex: entry id, original file name and stored copy's
 * name.
 */
package app.logging;

public class LogIndexEntry
{
    public String key;
    public String originalName;
    public String storedName;
}
