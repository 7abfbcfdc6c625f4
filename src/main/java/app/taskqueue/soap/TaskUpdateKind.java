/*
 * Three constants, New, Updated and Deleted, naming a kind of change to a task.
 */
package app.taskqueue.soap;

public enum TaskUpdateKind {
    New,

    Updated,

    Deleted;
}
