package app.logging;

import app.referencedata.ArchiveType;

import h.a.a.c_2;

/**
 * Plain data holder with no defaults. Every field stays null until a caller sets it.
 */
public class LogReport
{
    public ArchiveType deviceInfo;
    public String category;
    public c_2 createdAt;
    public String message;
}
