package app.task;

import app.model.TaskDefinition;

/**
 * Builds a Task2 from a definition, passing the previous instance straight through.
 */
public class TaskResourceFactory {

    public TaskResourceFactory() {}

    public Task2 create(TaskDefinition task, Task2 previous)
    {
        return new Task2(task, previous);
    }
}
