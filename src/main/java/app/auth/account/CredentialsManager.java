/*
 * Tracks the signed-in account's credentials and their validation state on top of Android's
 * AccountManager, and tells registered listeners when that state changes. A single instance is
 * made by init and read through getInstance. The stored user name under the "LastUserName"
 * setting, together with the password AccountStore keeps for that account, is what
 * restoreCredentials and reauthenticate use to rebuild credentials. setCredentials and
 * invalidateCredentials change credentials while holding lock, and both route every state change
 * through setState. Setting changes for the user name or discovery service arrive through
 * onSettingChanged and are handled on a new thread.
 */
package app.auth.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.NotificationManager;
import android.content.Context;

import app.signature.ChangeEvent;
import app.signature.Dispatcher;
import app.logging.FileLogger;
import app.dialog.BaseApplication;
import app.services.logging.LogSeverity;
import app.resources2.AccessListener;
import app.resources2.BaseEvent;
import app.resources2.ConnectionFailure;
import app.resources2.RemoteConnectionState;
import app.core.session.SessionBootstrap;
import app.resources2.ValidationAdapter;
import app.resources2.ValidationListener;
import app.resources2.ValidationStatus;
import app.discovery.DiscoveryServices;
import app.discovery.SettingChangeListener;
import app.discovery.SettingChangedEvent;
import app.discovery.SettingsStore;
import app.statemachine.ClearTasksAndUnbindTask;
import app.statemachine.TaskQueueConnector;
import app.statemachine.UnbindTask;

import app.util.AppFiles;

import com.renvaro.business.auth.AuthenticationOperationException;
import com.renvaro.selfservice.Application;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Listens to SettingsStore so that a change of user or discovery service restores, drops or marks
 * missing the current credentials.
 */
public class CredentialsManager implements
        SettingChangeListener
{
    /**
     * Most reads and writes happen while holding lock; null means no one is signed in.
     */
    public AccountCredentials credentials = null;
    /**
     * Changed only through setState, which dispatches to listeners only when the value actually
     * differs.
     */
    public ValidationStatus state = ValidationStatus.Unknown;
    public AuthenticationOperationException lastError = null;
    public AccountLookup accountStore;
    public AccountTypeProvider config;
    public static CredentialsManager instance;
    public final ValidationAdapter
            listeners;

    public final Object lock = new Object();

    static {
        new Dispatcher() {
            @Override
            public void dispatch(final Object listener, final Object event) {
                ((AccessListener) listener).onEvent((BaseEvent) event);
            }
        };
    }

    /**
     * Registers itself with SettingsStore on construction, so each instance made here will receive
     * setting changes for as long as that list holds it.
     */
    public CredentialsManager(final AccountTypeProvider c)
    {
        new SessionBootstrap();
        this.listeners = new ValidationAdapter();
        this.config = c;
        this.accountStore = new AccountLookup(this.config);
        SettingsStore.getInstance().listeners.listeners.add(this);
    }

    /**
     * Treats an empty stored password the same as a missing one, so callers only need to check for
     * null.
     */
    public String getToken(final String userName) {
        String myString = this.accountStore.getStoredPassword(userName);

        if (AppFiles.isNullOrEmpty(myString)) {
            return null;
        } else {
            return myString;
        }
    }

    public static void init(final AccountTypeProvider c)
    {
        CredentialsManager.instance = new CredentialsManager(c);
    }

    public static CredentialsManager getInstance()
    {
        return CredentialsManager.instance;
    }

    /**
     * Never returns false: a missing config throws NullPointerException instead.
     */
    public boolean isConfigured() {
        if ((AccountTypeProvider) this.config == null) {
            throw new NullPointerException();
        }
        return true;
    }

    public boolean hasCredentials() {
        synchronized (this.lock) {
            return this.credentials != null;
        }
    }

    /**
     * Returns false when no user name is saved, so an empty "LastUserName" short-circuits before
     * any AccountManager lookup.
     */
    public boolean hasStoredAccount() {
        String userName = SettingsStore.getInstance().getString("LastUserName");

        if (AppFiles.isNullOrEmpty(userName)) {
            return false;
        } else {
            Account theAccount = this.accountStore.findAccount(userName);

            return theAccount != null;
        }
    }

    public void verifyConfig() {
        if (this.config == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Returns without doing anything unless a discovery service is active, a user name is saved
     * and that account still has a stored password.
     */
    public void restoreCredentials() {
        if(!DiscoveryServices.hasActiveService())
            return;

        final String theUserName = SettingsStore.getInstance().getString("LastUserName");

        if(AppFiles.isNullOrEmpty(theUserName))
            return;

        final String token = this.accountStore.getStoredPassword(theUserName);

        if(AppFiles.isNullOrEmpty(token))
            return;

        // Completion callback for the asynchronous part of the lookup; both outcomes clear the
        // login-attempt flag that was raised before the lookup started.
        final AccountCredentials.AuthCallback callback = new AccountCredentials.AuthCallback() {
            @Override
            public void onFailure(AccountCredentials credentials) {
                instance.setCredentials(credentials, false);
                LoginFunctions.updateLoginAttempts(false);
            }
            @Override
            public void onSuccess(AccountCredentials credentials) {
                instance.setCredentials(credentials, true);
                LoginFunctions.updateLoginAttempts(false);
            }
        };

        // Raised before findAccount so that a login is shown as in progress while the callback is
        // pending; the catch below lowers it again when the lookup throws.
        LoginFunctions.updateLoginAttempts(true);
        try {
            final AccountCredentials theAC = AccountCredentials.findAccount(theUserName, token, callback);

            if (theAC != null) {
                // Stored immediately as not yet validated (Local when the credentials carry no
                // state); the callback may later replace them with validated ones.
                setCredentials(theAC, false);
            } else {
                FileLogger.log("CredentialsManager", LogSeverity.Warning, "Couldn't retrieve prior credentials of account " + theUserName, null);
            }
        } catch (final Exception e) {
            LoginFunctions.updateLoginAttempts(false);
            e.printStackTrace();
        }
    }

    /**
     * Clears lastError on every call, including calls that leave the state unchanged.
     */
    public final void setState(final ValidationStatus newState) {
        if ((this.credentials == null) && (newState == ValidationStatus.Valid)) {
            // Unexpected: log a stack trace to find the caller

            FileLogger.log("CredentialsManager", LogSeverity.Error, "Current credentials are null but we're going into the valid state, stack trace to follow", null);
            // Throws and catches on purpose so that the logged exception carries the current call
            // stack.
            try {
                throw new IllegalStateException();
            } catch(IllegalStateException e) {
                FileLogger.logError(e);
            }
        }

        this.lastError = null;
        if (this.state == newState) {
            FileLogger.log("CredentialsManager", LogSeverity.Information, "Not firing creds state listener because same state as before", null);
        }   else   {
            FileLogger.log("CredentialsManager", LogSeverity.Information, new StringBuilder().append("Credential state change: ").append(this.state).append(" -> ").append(newState).toString(), null);
            this.state = newState;

            if (newState == ValidationStatus.Valid) {
                // "notification" is the notification system service; on entering Valid the
                // notification with this id is cancelled.
                final NotificationManager notifyMgr = (NotificationManager)(BaseApplication.appContext.getSystemService("notification"));

                notifyMgr.cancel(100050);
            }

            // Listeners receive the new state only on a real transition; setting the same state
            // twice fires nothing.
            this.listeners.dispatch(new ChangeEvent<>(this, this.state));
        }
    }

    /**
     * Same check as hasStoredAccount: true only when a user name is saved and AccountLookup still
     * finds a matching account.
     */
    public boolean isStoredAccountPresent() {
        final SettingsStore s = SettingsStore.getInstance();
        final String userName = s.getString("LastUserName");

        if (AppFiles.isNullOrEmpty(userName)) {
            return false;
        } else {
            final Account theAccount = this.accountStore.findAccount(userName);
            return theAccount != null;
        }
    }

    /**
     * Replaces the current credentials, updates the saved user name and logging category, and
     * moves to a state derived from the new credentials; null signs the user out with state
     * Invalid.
     */
    public void setCredentials(final AccountCredentials newCredentials, final boolean authenticationWasJustSuccessful) {
        FileLogger.log("CredentialsManager", LogSeverity.Trace, new StringBuilder().append("Setting current credentials to ").append((newCredentials == null) ? "null" : "non-null").append(" with validated status ").append(authenticationWasJustSuccessful).toString(), null);

        synchronized (this.lock) {
            if (this.credentials != null) {
                final String oldUN = this.credentials.account.name;
                final String newUN = (newCredentials == null) ? null : newCredentials.account.name;
                // Example: "a" to "b" or "a" to null counts as a different user; "a" to "a" and
                // null to null do not.
                final boolean differentUser = (oldUN == null) ? newUN != null : ((oldUN != null) && !oldUN.equals(newUN));

                if (differentUser) {
                    if (this.credentials.account.name != null) {
                        // Pending queued tasks belong to the previous user, so they are cleared
                        // before the new credentials take over.
                        final TaskQueueConnector connector = new TaskQueueConnector(BaseApplication.appContext);

                        connector.bind(new ClearTasksAndUnbindTask(connector));
                    }

                    // Moves through Local before the final state so listeners see the old user's
                    // validity drop before the new one is set.
                    this.setState(ValidationStatus.Local);
                }
            }

            this.credentials = newCredentials;
            SettingsStore.getInstance().setString("LastUserName", (newCredentials == null) ? null : newCredentials.account.name);
            FileLogger.setCategory((newCredentials == null) ? null : newCredentials.userName.toString());
            // Non-null credentials keep their own state when it is known; otherwise Valid if
            // authentication just succeeded, else Local. Example: credentials with state Unknown
            // and authenticationWasJustSuccessful false end in Local.
            this.setState(
                    (newCredentials == null)
                            ?
                            ValidationStatus.Invalid
                            :
                            ((newCredentials.state == null) || (newCredentials.state == ValidationStatus.Unknown))
                                    ?
                                    (authenticationWasJustSuccessful ? ValidationStatus.Valid : ValidationStatus.Local)
                                    :
                                    newCredentials.state
            );

            // Binds the task queue connector with an UnbindTask after each credentials change.
            final TaskQueueConnector u = new TaskQueueConnector(BaseApplication.appContext);

            u.bind(new UnbindTask(u));
        }
    }

    public AccountCredentials getCredentials() {
        return this.credentials;
    }

    /**
     * Looks up the account with this user name among the configured account type and asks
     * AccountManager for its auth token, blocking until it arrives. It returns null when no
     * account matches or the authenticator fails.
     */
    public String fetchAuthToken(final String userName)
    {
        final AccountManager accountManager = AccountManager.get(BaseApplication.appContext);
        final Account[] accountsByType = accountManager.getAccountsByType(this.accountStore.accountTypeProvider.getAccountType());
        final ArrayList<AccountHolder> accounts = new ArrayList<>(accountsByType.length);

        // Every account of the type must carry a qualified user name; one without it aborts the
        // whole lookup, even if it is not the one being searched for.
        for (final Account account : accountsByType) {
            if (accountManager.getUserData(account, "qualifiedUserName") == null) {
                throw new IllegalStateException("No qualified name found");
            }
            accounts.add(new AccountHolder(account));
        }

        for (final AccountHolder a : accounts) {
            if (a.account.name.equals(userName)) {
                final AccountManager m = AccountManager.get(BaseApplication.appContext);

                try {
                    FileLogger.log("CredentialsManager", LogSeverity.Trace, "Call to blockingGetAuthToken (B)", null);
                    // blockingGetAuthToken must not be called on the main thread; passing true
                    // lets AccountManager post a notification when authentication fails.
                    final String token = m.blockingGetAuthToken(a.account, this.config.getAccountType(), true);
                    FileLogger.log("CredentialsManager", LogSeverity.Trace, "Completed call to blockingGetAuthToken (B)", null);
                    return token;
                } catch (final AuthenticatorException e) {
                    e.printStackTrace();

                    return null;
                } catch (final OperationCanceledException | IOException e) {
                    // Cancellation and I/O errors propagate unchecked, so the method signature
                    // stays free of checked exceptions.
                    throw CredentialsManager.<RuntimeException>rethrow(e);
                }
            }
        }

        return null;
    }

    public void logout()
    {
        // Forgets the saved account as well as the token, without running the config check.
        this.invalidateCredentials(true, false, false);
    }

    public void addListener(final ValidationListener listener)
    {
        this.listeners.listeners.add(listener);
    }

    /**
     * Runs on a new thread because reauthenticate waits on the authentication while holding lock.
     * Only a retryable expiry attempts reauthentication; a failed or skipped attempt invalidates
     * the credentials with notification.
     */
    public void handleExpiredToken(final boolean retryable)
    {
        FileLogger.log(null, LogSeverity.Trace, "Token has expired: retryable? " + retryable, null);

        final Thread t = new Thread() {
            @Override
            public void run()
            {
                boolean isAuthenticated = false;
                if(retryable) {
                    FileLogger.log(null, LogSeverity.Trace, "Attempting to re-auth", null);
                    isAuthenticated = CredentialsManager.this.reauthenticate(BaseApplication.appContext);
                    FileLogger.log(null, LogSeverity.Trace, "Re-auth completed with result of " + isAuthenticated, null);
                }

                if(!isAuthenticated)
                    CredentialsManager.this.invalidateCredentials(false, retryable, true);
            }
        };

        t.start();
    }

    /**
     * forgetAccount also removes the Android account and the saved user name; retryable is not
     * read by this method; notifyListener only triggers verifyConfig, which throws when config is
     * null.
     */
    public final void invalidateCredentials(final boolean forgetAccount, final boolean retryable, final boolean notifyListener)
    {
        synchronized (this.lock)
        {
            if (this.credentials != null) {
                FileLogger.log(null, LogSeverity.Trace, "Invalidating creds", null);

                final AccountManager m = AccountManager.get(BaseApplication.appContext);

                // Invalidates the cached token so that the next token request reaches the
                // authenticator instead of returning the stale value.
                m.invalidateAuthToken(this.config.getAccountType(), this.credentials.getAuthToken());

                if (forgetAccount) {
                    final SettingsStore s = SettingsStore.getInstance();
                    final String userName = s.getString("LastUserName");

                    if (userName != null) {
                        final Account theAccount = this.accountStore.findAccount(userName);

                        if (theAccount != null) {
                            // Removal is asynchronous and its result is ignored; the saved user
                            // name is cleared below regardless of whether the account was found.
                            AccountManager.get(BaseApplication.appContext).removeAccount(
                                    theAccount,
                                    new AccountManagerCallback<Boolean>() {
                                        @Override
                                        public void run(final AccountManagerFuture<Boolean> future) {
                                        }
                                    },
                                    null
                            );
                        }
                    }

                    s.setString("LastUserName", null);
                }

                FileLogger.setCategory(null);
                this.credentials = null;
            }

            // Runs even when no credentials were present, so the state always ends in Local after
            // this call.
            this.setState(ValidationStatus.Local);

            RemoteConnectionState.getInstance().clearOngoingActivity();

            if (notifyListener) {
                this.verifyConfig();
            }
        }
    }

    public boolean reauthenticate(final Context context)
    {
        // Runs the authentication synchronously with the stored password of the current account

        synchronized (this.lock)
        {
            if (this.credentials == null) {
                return false;
            }

            final String token = this.accountStore.getStoredPassword(this.credentials.account.name);

            if (token == null) {
                return false;
            }

            // Local holder class because the anonymous task below can only capture effectively
            // final locals, yet its callback must set the result.
            class ReauthResult {
                public boolean success;

                public ReauthResult() {
                    this.success = false;
                }
            }

            final ReauthResult result = new ReauthResult();
            // Captured before the task runs so the non-retryable branch can clear that user's
            // password even if credentials change meanwhile.
            final String username = this.credentials.account.name;

            new AuthenticationTask(context, this.credentials.account.name, token, null, null)
            {
                @Override
                public void onAuthenticated(final ConnectionFailure connectionFailure)
                {
                    // Success is true only for a non-null, retryable failure that has no
                    // validationResult. Every other outcome leaves reauthenticate returning false.
                    result.success = (connectionFailure != null)&&connectionFailure.retryable && (connectionFailure.validationResult == null);
                    if (connectionFailure == null) {
                        return;
                    }
                    // A retryable outcome builds fresh credentials and installs them through
                    // setCredentials, marked validated only when the callback reports success.
                    if(connectionFailure.retryable) {
                        LoginFunctions.updateLoginAttempts(true);
                        try {
                            AccountCredentials.create(connectionFailure, new AccountCredentials.AuthCallback() {
                                @Override
                                public void onSuccess(AccountCredentials credentials) {
                                    CredentialsManager.this.setCredentials(credentials, true);
                                    LoginFunctions.updateLoginAttempts(false);
                                }

                                @Override
                                public void onFailure(AccountCredentials credentials) {
                                    CredentialsManager.this.setCredentials(credentials, false);
                                    LoginFunctions.updateLoginAttempts(false);
                                }
                            });
                        } catch (AuthenticationOperationException e) {
                            LoginFunctions.updateLoginAttempts(false);
                            // Feeds the creation error back through this same handler as a new
                            // failure, so its retryable flag decides whether it is retried or
                            // treated as final.
                            this.onAuthenticated(new ConnectionFailure(e));
                        }

                    } else {
                        // A definitive authentication rejection wipes the stored password so later
                        // restores do not retry it.
                        if(connectionFailure.isNonRetryableAuthFailure()){
                            CredentialsManager.instance.clearStoredPassword(username);
                            CredentialsManager.instance.verifyConfig();
                        }
                        // Reaches the else branch only when a validation result exists and reports
                        // that validation did not succeed; that result is handed to
                        // RemoteConnectionState, which then re-evaluates the connection.
                        if(connectionFailure.retryable || connectionFailure.validationResult == null || connectionFailure.validationResult.validationSucceeded) {
                            // no client validation problem to report
                        } else {
                            //the failure was a failure in security - handle this.
                            final RemoteConnectionState remoteState = RemoteConnectionState.getInstance();
                            remoteState.clientManagementError = connectionFailure.validationResult;
                            remoteState.reevaluateConnectionState(false);
                        }
                    }
                }
            }.run();

            // Read after run() returns, so the value reflects the callback only if the task
            // finished within run().
            return result.success;
        }
    }

    @Override
    public void onSettingChanged(final SettingChangedEvent setting)
    {
        // Handled off the notifying thread so that lock waits and account lookups do not block
        // whoever changed the setting.
        final Thread t = new Thread() {
            @Override
            public void run() {
                CredentialsManager.this.onSettingChanged2(setting);
            }
        };

        t.start();
    }

    public final void onSettingChanged2(final SettingChangedEvent setting) {
        final String key = setting.key;

        // A new user name restores credentials only when none are loaded; without an active
        // service or a matching account the state becomes Missing.
        if (key.equals("LastUserName")) {
            if (DiscoveryServices.hasActiveService() && hasStoredAccount()) {
                synchronized (lock) {
                    if (credentials == null) {
                        // Called while holding lock; Java monitors are reentrant, so the
                        // setCredentials calls it makes can take lock again.
                        this.restoreCredentials();
                    }
                }
            }   else {
                synchronized (lock) {
                    this.setState(ValidationStatus.Missing);
                }
            }
        } else if (key.equals("LastDiscoveryService")) {
            // A different discovery service makes the current credentials stale: they are
            // invalidated, the state is reset to Local, and a restore is attempted against the new
            // service.
            if (DiscoveryServices.hasActiveService() && hasStoredAccount()) {
                synchronized (lock) {
                    if (credentials != null) {
                        this.invalidateCredentials(false, false, false);
                    }

                    setState(ValidationStatus.Local);

                    this.credentials = null;
                }

                // Runs outside the synchronized block, so another thread may take lock between
                // clearing and restoring.
                this.restoreCredentials();
            }   else {
                synchronized (lock) {
                    this.setState(ValidationStatus.Missing);
                }
            }
        }
    }

    /**
     * Throws when no Android account matches the user name instead of silently doing nothing.
     */
    public void clearStoredPassword(final String userName) {
        final Account theAccount = this.accountStore.findAccount(userName);

        if (theAccount == null) {
            throw new IllegalStateException("No user to update");
        } else {
            AccountManager.get(BaseApplication.appContext).clearPassword(theAccount);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler does not require the
        // checked exception to be declared. The RuntimeException return type lets callers write
        // throw before the call.
        throw (T) thrown;
    }
}
