/*
 * Event source for menu form choices. reset and selectForm wrap their action in an event and pass
 * it to the inherited single-argument dispatch, and the two-argument dispatch maps each event type
 * to the matching FormListener method. Both calls do nothing when there are no listeners.
 */
package app.resources3;

import app.signature.DispatchEvent;
import app.signature.Dispatcher;

import java.util.EventObject;

public class FormSelectionSource extends Dispatcher<FormListener, EventObject> {

    @Override
    public void dispatch(FormListener dispatchable, EventObject event) {

        // Event types other than these two are ignored.
        if(event instanceof ResetEvent)
            dispatchable.onReset();
        else if(event instanceof FormSelectedEvent)
            dispatchable.onFormSelected(((FormSelectedEvent)event).getFormName());
    }

    public synchronized void reset()
    {
        if(hasListeners())
        {
            dispatch(new ResetEvent());
            // Listeners receive the reset first and are then all removed, so they must register
            // again to hear later selections.
            listeners.clear();
        }
    }

    public synchronized void selectForm(String formName)
    {
        if(hasListeners())
            dispatch(new FormSelectedEvent(formName));
    }

    public static class ResetEvent extends DispatchEvent
    {

    }

    public static class FormSelectedEvent extends DispatchEvent
    {
        public FormSelectedEvent(String formName) {
            this.formName = formName;
        }

        public String formName;

        public String getFormName() {
            return formName;
        }
    }

}
