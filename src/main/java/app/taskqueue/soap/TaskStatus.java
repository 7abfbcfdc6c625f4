/*
 * Task states a TaskInfo carries, sent and parsed by constant name.
 */
package app.taskqueue.soap;

public enum TaskStatus
{
    New, Requested, Abandoned
}
