/*
 * Task lifecycle states, each carrying a public int code from 0 to 6.
 */
package app.task;

public enum TaskState {
    New(0),
    NotStarted(1),
    InProgress(2),
    Completing(3),
    Complete(4),
    Abandoned(5),
    Deleted(6);
    public int code;

    private TaskState(int code) {
        this.code = code;
    }
}
