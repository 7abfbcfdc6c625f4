/*
 * Routes a boolean ChangeEvent to a LoginCallback: true calls onSuccess, false calls onFailure; a
 * null value fails on unboxing.
 */
package app.auth.account;

import app.signature.ChangeEvent;
import app.signature.Dispatcher;

public class LoginCallbackDispatcher extends Dispatcher {
    @Override
    public void dispatch(Object dispatcherElement, Object changeEvent) {
        LoginCallback callback = (LoginCallback) dispatcherElement;
        if ((Boolean) ((ChangeEvent<?>) changeEvent).value) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }
}
