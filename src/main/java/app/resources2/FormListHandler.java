/*
 * Dispatcher that turns a ChangeEvent carrying the form list into FormListListener calls: a null
 * list gives onFormsCleared, any other list gives onFormsLoaded.
 */
package app.resources2;

import app.signature.ChangeEvent;
import app.signature.Dispatcher;

import java.util.List;

public class FormListHandler extends Dispatcher
{

    @Override
    public void dispatch(Object listener, Object event) {
        FormListListener listener2 = (FormListListener) listener;
        @SuppressWarnings("unchecked")
        List<FormInfo> formDetails = (List<FormInfo>) ((ChangeEvent<?>)event).value;
        
        if (formDetails == null)
        {
            listener2.onFormsCleared();
            return;
        }
        listener2.onFormsLoaded(formDetails);
    }
 
}
