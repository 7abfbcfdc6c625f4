/*
 * Points to a Task by keeping the task and a copy of its id.
 */
package app.form.model;

import java.util.UUID;

public class FormReference
{
    public UUID id;
    public Task form;

    public FormReference() { }

    public FormReference (Task form) {
        this.id = form.id;
        this.form = form;
    }
}
