/*
 * Content format named in requests and in TaskData, sent on the wire as the constant's name.
 */
package app.taskqueue.soap;

public enum FormatType {
    Xml,

    Json;
}
