/*
 * Runs the login flow against the Identity service, stores the resulting token, and tracks how
 * many login attempts are running. authenticate signs in, fetches the user, then asks the Client
 * Validation service about the app version, packing every outcome into a ConnectionFailure.
 * loginAndSetToken saves that outcome's token on the device account. A shared static counter,
 * moved through updateLoginAttempts, is broadcast through stateListener on each change. The two
 * code predicates classify fault codes for callers.
 */
package app.auth.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import app.util.AppFiles;

import app.dialog.BaseApplication;
import app.resources2.ConnectionFailure;
import app.resources2.ServiceDiscovery;
import app.clientvalidation.ClientDetails;
import app.clientvalidation.ClientOperatingSystem;
import app.clientvalidation.ClientValidationResult;
import app.clientvalidation.ClientValidationService;
import app.clientvalidation.Version;
import app.discovery.SettingsStore;
import app.identity.AuthenticationDetails;
import app.identity.AuthenticationResult;
import app.identity.IdentityClient;
import app.identity.ResultCode;
import identity.actions.GetUserAction;
import identity.actions.IdentityActionRunner;
import app.logging.FileLogger;
import app.services.logging.LogSeverity;
import app.signature.ChangeEvent;

import com.renvaro.business.auth.AuthenticationOperationException;
import com.renvaro.services.ServiceFaultException;

import java.net.URL;

public class LoginFunctions {
    /**
     * Receives a ChangeEvent after every counter change, carrying true while at least one attempt
     * is running.
     */
    public static final LoginCallbackDispatcher stateListener = new LoginCallbackDispatcher();
    /**
     * Number of authenticate calls currently running; updateLoginAttempts resets it to 0 if it
     * ever drops below zero.
     */
    public static int loginAttemptsInProgress = 0;

    /**
     * Returns a result object for every outcome: exceptions are caught, logged and wrapped. The
     * counter is raised first and lowered in finally, so each return path, including the early
     * ones inside the inner try, leaves it balanced.
     */
    public static ConnectionFailure authenticate(Context context, String username, String password, String mfaState, String mfaToken) {
        updateLoginAttempts(true);
        try {
            IdentityActionRunner runner = new IdentityActionRunner();
            URL serviceUrl = new URL(ServiceDiscovery.Instance.lookupService("Identity"));
            // This first client carries no token; a second one holding the token is built after
            // sign-in.
            IdentityClient client = new IdentityClient(serviceUrl, SettingsStore.FeatureFlags.isKeepAliveHttps(), username, null);
            FileLogger.log("LoginFunctions", LogSeverity.Trace, "Authenticating " + username + " against " + serviceUrl.toString(), null);
            String authToken;
            try {
                AuthenticationDetails authenticationDetails = new AuthenticationDetails();
                authenticationDetails.userName = username;
                authenticationDetails.clientId = Settings.Secure.getString(context.getContentResolver(), "android_id");
                // The client type depends on whether the package name contains "selfservice".
                authenticationDetails.clientType = context.getPackageName().contains("selfservice") ? "Self Service" : "1st Touch Mobile";
                // With an MFA state, the MFA token goes in the password field and the plain
                // password is not sent.
                if (AppFiles.isNullOrEmpty(mfaState)) {
                    authenticationDetails.password = password;
                } else {
                    authenticationDetails.state = mfaState;
                    authenticationDetails.password = mfaToken;
                }
                AuthenticationResult authenticate = client.authenticate(authenticationDetails);
                if (authenticate.resultCode == ResultCode.Succeeded) {
                    authToken = authenticate.resultData;
                } else if (authenticate.resultCode == ResultCode.AdditionalVerificationRequired) {
                    // Additional verification returns early with the service's data instead of a
                    // token, skipping user lookup and the version check.
                    return new ConnectionFailure(authenticate.resultData);
                } else {
                    return new ConnectionFailure(new Exception("Authentication failed with result " + authenticate.resultCode + ": " + authenticate.resultData));
                }
            } catch (ServiceFaultException e) {
                // Fault 50012 falls back to plain user name and password authentication
                if (e.fault != null && 50012 == e.fault.code) {
                    authToken = client.authenticateUser(username, password);
                } else {
                    // Any other fault leaves through the outer catch and becomes a failure result.
                    throw e;
                }
            }
            FileLogger.log("LoginFunctions", LogSeverity.Trace, String.format("Successfully authenticated user '%s'", new Object[]{username}), null);
            IdentityClient userClient = new IdentityClient(serviceUrl, SettingsStore.FeatureFlags.isKeepAliveHttps(), username, authToken);
            GetUserAction action = new GetUserAction(userClient, username);
            // The app version is checked only when the user lookup succeeds; a lookup that reports
            // false gives the false-flag result below.
            if (runner.run(action)) {
                ConnectionFailure validateServiceLinkVersion = validateServiceLinkVersion(username, authToken);
                if (validateServiceLinkVersion == null) {
                    // The success result carries the fetched user, the token and the password
                    // originally passed in.
                    return new ConnectionFailure(action.user, authToken, password);
                }
                return validateServiceLinkVersion;
            }
            return new ConnectionFailure(false);
        } catch (Exception e2) {
            FileLogger.log(null, LogSeverity.Warning, e2, String.format("Error retrieving user details for '%s'.", new Object[]{username}), null);
            return new ConnectionFailure(e2);
        } finally {
            updateLoginAttempts(false);
        }
    }

    /**
     * Creates the credentials through AccountCredentials.create, then stores data.token as the
     * account's auth token using the account type as token type, the same key
     * SelfServiceAuthenticator.getAuthToken peeks with when that type matches the configured one.
     */
    public static AccountCredentials loginAndSetToken(ConnectionFailure data, AccountCredentials.AuthCallback callback) throws AuthenticationOperationException {
        AccountManager accountManager = AccountManager.get(BaseApplication.appContext);
        AccountCredentials credentials = AccountCredentials.create(data, callback);
        Account newAccount = credentials.account;
        // Logs the account's hash code, not its name.
        FileLogger.log("LoginFunctions", LogSeverity.Trace, "Setting token against new login on account " + newAccount.hashCode(), null);
        accountManager.setAuthToken(newAccount, newAccount.type, data.token);
        return credentials;
    }

    /**
     * Moves the shared counter by one and notifies stateListener. A decrement below zero is logged
     * with a stack trace and reset: from 0, a decrement gives -1, logs, sets 0, and dispatches
     * false.
     */
    public static void updateLoginAttempts(boolean increment) {
        if (increment) {
            loginAttemptsInProgress++;
            FileLogger.log(null, LogSeverity.Trace, "Login attempts in progress increased to " + loginAttemptsInProgress, null);
        } else {
            loginAttemptsInProgress--;
            FileLogger.log(null, LogSeverity.Trace, "Login attempts in progress decreased to " + loginAttemptsInProgress, null);
            if (loginAttemptsInProgress < 0) {
                FileLogger.log(null, LogSeverity.Warning, "Login attempts were decreased to below zero! Stack trace to follow...", null);
                try {
                    // Throwing and catching here captures the current call stack so logError can
                    // record where the extra decrement came from.
                    throw new IllegalStateException("Below zero login attempts");
                } catch (IllegalStateException e) {
                    FileLogger.logError(e);
                    loginAttemptsInProgress = 0;
                }
            }
        }
        // The event source is CredentialsManager.instance; the value is true while any attempt is
        // in progress.
        stateListener.dispatch(new ChangeEvent<>(CredentialsManager.instance, loginAttemptsInProgress > 0));
    }

    /**
     * Asks the Client Validation service whether this app version may use the server. Null when
     * it may; otherwise a failure that carries the service's answer.
     */
    public static ConnectionFailure validateServiceLinkVersion(String username, String token) throws Exception {
        // Failures in service lookup, package info or the service call propagate; authenticate
        // turns them into a failure result.
        URL serviceUrl = new URL(ServiceDiscovery.Instance.lookupService("Client Validation"));
        ClientValidationService service = new ClientValidationService(serviceUrl, SettingsStore.FeatureFlags.isKeepAliveHttps(), username, token);
        ClientDetails details = new ClientDetails();
        details.clientOperatingSystem = ClientOperatingSystem.Android;
        details.osVersion = Build.VERSION.RELEASE;
        details.deviceName = Build.MODEL;
        // A version name such as "2.4.1" gives 2.4.1.0; parts that are missing or not numbers are 0.
        String versionName = BaseApplication.appContext.getPackageManager().getPackageInfo(BaseApplication.appContext.getPackageName(), 0).versionName;
        int[] parts = new int[4];
        String[] names = versionName == null ? new String[0] : versionName.split("\\.");
        for (int i = 0; i < parts.length && i < names.length; i++) {
            try {
                parts[i] = Integer.parseInt(names[i].trim());
            } catch (NumberFormatException e) {
                parts[i] = 0;
            }
        }
        details.version = new Version(parts[0], parts[1], parts[2], parts[3]);
        ClientValidationResult result = service.checkClientDetails(details);
        // No answer from the service counts as a pass, as does validationSucceeded.
        return result == null || result.validationSucceeded ? null : new ConnectionFailure(result);
    }

    /**
     * True for four codes, each of which isLockedAccountError also accepts; every other code,
     * including 0, gives false.
     */
    public static boolean isRetryableAuthError(int code) {
        switch (code) {
            case 54010:
            case 54011:
            case 54013:
            case 54014:
                return true;

            default:
                return false;
        }
    }

    /**
     * Accepts nine codes, a superset of the retryable ones; all others give false.
     */
    public static boolean isLockedAccountError(int code) {
        switch (code) {
            case 54004:
            case 54005:
            case 54010:
            case 54011:
            case 54012:
            case 54013:
            case 54014:
            case 54015:
            case 54019:
                return true;

            default:
                return false;
        }
    }
}
