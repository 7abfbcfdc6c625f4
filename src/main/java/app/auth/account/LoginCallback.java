/*
 * Receives the two outcomes that LoginCallbackDispatcher routes from a boolean change event.
 */
package app.auth.account;

public interface LoginCallback {
    void onFailure();

    void onSuccess();
}
