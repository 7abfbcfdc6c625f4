/*
 * Holds a deviceInfo value, category, creation time and message as public fields, with no
 * behaviour of its own.
 */
package app.logging;

import app.referencedata.ArchiveType;

import org.joda.time.DateTime;

public class LogReport
{
    public ArchiveType deviceInfo;
    public String category;
    public DateTime createdAt;
    public String message;
}
