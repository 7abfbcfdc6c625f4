package app.task;

import app.form.model.Task;

/**
 * Builds a WorkingTask from a definition, passing the previous instance straight through.
 */
public class TaskResourceFactory {

    public TaskResourceFactory() {}

    public WorkingTask create(Task task, WorkingTask previous)
    {
        return new WorkingTask(task, previous);
    }
}
