/*
 * Dispatcher that casts each listener to FormCompleteListener and calls onFormComplete, ignoring
 * the event object.
 */
package app.resources2;

import app.signature.Dispatcher;

public class FormCompleteHandler extends Dispatcher
{

    @Override
    public void dispatch(Object listener, Object event) {
        FormCompleteListener listener2 = (FormCompleteListener) listener;    
        listener2.onFormComplete();
    }

}
