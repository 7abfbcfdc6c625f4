package app.task;

import app.form.model.Task;

/**
 * Builds a Task2 from a definition, passing the previous instance straight through.
 */
public class TaskResourceFactory {

    public TaskResourceFactory() {}

    public Task2 create(Task task, Task2 previous)
    {
        return new Task2(task, previous);
    }
}
