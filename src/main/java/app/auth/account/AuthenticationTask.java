/*
 * Runs one login attempt as a Runnable: run calls authenticate, which passes the five constructor
 * values to LoginFunctions.authenticate, and the resulting ConnectionFailure goes to the
 * subclass's onAuthenticated.
 */
package app.auth.account;

import android.content.Context;

import app.resources2.ConnectionFailure;
import app.logging.FileLogger;
import app.services.logging.LogSeverity;

public abstract class AuthenticationTask implements Runnable {

    public Context context;
    public String username;
    public String password;
    public String endpoint;
    public String extra;

    /**
     * The five arguments are stored in order into the five fields, which authenticate passes on in
     * that same order.
     */
    public AuthenticationTask(Context context, String JwtToken, String serviceUri, String authUri, String accountType) {
        this.context = context;
        this.username = JwtToken;
        this.password = serviceUri;
        this.endpoint = authUri;
        this.extra = accountType;
    }

    public abstract void onAuthenticated(ConnectionFailure result);

    /**
     * Any Throwable, Errors included, is logged and wrapped in a ConnectionFailure, so run passes
     * onAuthenticated a result instead of letting the exception escape.
     */
    public ConnectionFailure authenticate() {
        ConnectionFailure connectionError;
        try {
            connectionError = LoginFunctions.authenticate(this.context, this.username, this.password, this.endpoint, this.extra);
        } catch (Throwable error) {
            FileLogger.log(null, LogSeverity.Warning, error, String.format("Error authenticating user '%s'", this.username), null);
            connectionError = new ConnectionFailure(error);
        }
        return connectionError;
    }

    @Override
    public void run() {
        ConnectionFailure result = this.authenticate();
        onAuthenticated(result);
    }
}
