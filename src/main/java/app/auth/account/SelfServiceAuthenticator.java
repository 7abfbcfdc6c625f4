/*
 * Serves Android's account framework for this app: requests to add, confirm or update an account
 * answer with an intent that opens LoginActivity, and getAuthToken returns a cached token, signs
 * in again with the stored password, or falls back to LoginActivity. Token type and account type
 * come from CredentialsManager.instance.config at call time. Results travel back in Bundles under
 * AccountManager's standard keys such as "intent", "authtoken" and "errorMessage".
 */
package app.auth.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.util.AppFiles;

import app.resources2.ConnectionFailure;
import app.resources2.RemoteConnectionState;
import app.resources2.StringIds;

import app.logging.FileLogger;
import app.services.logging.LogSeverity;
import app.clientvalidation.ClientValidationResult;

import com.renvaro.selfservice.LoginActivity;

public class SelfServiceAuthenticator extends AbstractAccountAuthenticator {
    public static final String TAG = SelfServiceAuthenticator.class.getSimpleName();
    /**
     * Context used to build intents, read strings and reach AccountManager.
     */
    public final Context context;

    public SelfServiceAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns no account directly; the "intent" key tells AccountManager to launch LoginActivity,
     * passing along the response and the requested token type.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        Intent intent = new Intent(this.context, LoginActivity.class);
        intent.putExtra("accountAuthenticatorResponse", response);
        intent.putExtra("authtokenType", authTokenType);
        Bundle result = new Bundle();
        result.putParcelable("intent", intent);
        return result;
    }

    /**
     * Unlike addAccount, it prefills the user name, sets confirmCredentials true and uses the
     * configured account type as token type.
     */
    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        AccountTypeProvider config = CredentialsManager.instance.config;
        Intent intent = new Intent(this.context, LoginActivity.class);
        intent.putExtra("accountAuthenticatorResponse", response);
        intent.putExtra("username", account.name);
        intent.putExtra("authtokenType", config.getAccountType());
        intent.putExtra("confirmCredentials", true);
        Bundle result = new Bundle();
        result.putParcelable("intent", intent);
        return result;
    }

    /**
     * Property editing is not supported; every call throws.
     */
    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    /**
     * Only the configured account type is accepted as token type; anything else gets an error
     * bundle. Otherwise a cached token is returned; without one, a stored password triggers a
     * fresh LoginFunctions.authenticate on this thread, and its outcome decides between a token
     * bundle, an empty bundle or a LoginActivity intent.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        FileLogger.log(TAG, LogSeverity.Trace, String.format("getAuthToken() called"), null);
        AccountTypeProvider config = CredentialsManager.instance.config;
        if (!authTokenType.equals(config.getAccountType())) {
            // The message is formatted with the rejected type and this class.
            String errorMessage = this.context.getString(StringIds.business_authenticator_authTokenNotSupported, new Object[]{authTokenType, SelfServiceAuthenticator.class});
            Bundle result = new Bundle();
            result.putString("errorMessage", errorMessage);
            return result;
        }
        AccountManager am = AccountManager.get(this.context);
        String authToken = am.peekAuthToken(account, config.getAccountType());
        // The token value itself is kept out of the log
        FileLogger.log(TAG, LogSeverity.Trace, String.format("Got token %s for account %s", new Object[]{AppFiles.isNullOrEmpty(authToken) ? "(none)" : "(hidden)", Integer.valueOf(account.hashCode())}), null);
        // Set only when sign-in was refused by client validation; it later makes the method return
        // an empty bundle instead of a login prompt.
        ClientValidationResult clearToken = null;
        ConnectionFailure failure = null;
        // No cached token: sign in again with the stored password
        if (AppFiles.isNullOrEmpty(authToken)) {
            // With no stored password, nothing is attempted and the method ends with the
            // LoginActivity intent.
            String accountPassword = am.getPassword(account);
            if (accountPassword != null) {
                failure = LoginFunctions.authenticate(this.context, account.name, accountPassword, null, null);
                // The token is taken only from a result whose retryable flag is set; every other
                // result leaves authToken null.
                authToken = (failure == null || !failure.retryable) ? null : failure.token;
                // A version refusal is handed to RemoteConnectionState as clientManagementError
                // before the connection state is reevaluated.
                if (failure != null && !failure.retryable && failure.validationResult != null) {
                    clearToken = failure.validationResult;
                    RemoteConnectionState instance = RemoteConnectionState.getInstance();
                    instance.clientManagementError = clearToken;
                    instance.reevaluateConnectionState(false);
                } else if (failure == null || !failure.hasError) {
                    // A non-retryable auth failure drops the stored password for this account and
                    // rechecks the configuration.
                    if (failure != null && failure.isNonRetryableAuthFailure()) {
                        CredentialsManager.instance.clearStoredPassword(account.name);
                        CredentialsManager.instance.verifyConfig();
                    }
                } else {
                    // A result with an error sends the user to LoginActivity prefilled with the
                    // stored password and the failure message as state.
                    Intent intent = new Intent(this.context, LoginActivity.class);
                    intent.putExtra("username", account.name);
                    intent.putExtra("password", accountPassword);
                    intent.putExtra("state", failure.message);
                    intent.putExtra("authtokenType", CredentialsManager.instance.config.getAccountType());
                    intent.putExtra("accountAuthenticatorResponse", response);
                    Bundle result2 = new Bundle();
                    result2.putParcelable("intent", intent);
                    return result2;
                }
            }
        }
        // Covers both a cached token and one just obtained; the keys are AccountManager's account
        // name, account type and token keys.
        if (!AppFiles.isNullOrEmpty(authToken)) {
            Bundle result3 = new Bundle();
            result3.putString("authAccount", account.name);
            result3.putString("accountType", CredentialsManager.instance.config.getAccountType());
            result3.putString("authtoken", authToken);
            return result3;
        }
        // Reached only when no token is available.
        RemoteConnectionState.getInstance().clearOngoingActivity();
        // After a client validation refusal an empty bundle is returned, not a login prompt.
        if (clearToken != null) {
            return new Bundle();
        }
        // Default case: ask the user to sign in again with the name prefilled.
        Intent intent = new Intent(this.context, LoginActivity.class);
        intent.putExtra("username", account.name);
        intent.putExtra("authtokenType", CredentialsManager.instance.config.getAccountType());
        intent.putExtra("accountAuthenticatorResponse", response);
        Bundle result4 = new Bundle();
        result4.putParcelable("intent", intent);
        return result4;
    }

    /**
     * No label is offered for any token type.
     */
    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    /**
     * Reports every feature list as unsupported.
     */
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("booleanResult", false);
        return bundle;
    }

    /**
     * Like confirmCredentials but with confirmCredentials false and the caller's token type passed
     * through.
     */
    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        Intent intent = new Intent(this.context, LoginActivity.class);
        intent.putExtra("accountAuthenticatorResponse", response);
        intent.putExtra("username", account.name);
        intent.putExtra("authtokenType", authTokenType);
        intent.putExtra("confirmCredentials", false);
        Bundle result = new Bundle();
        result.putParcelable("intent", intent);
        return result;
    }
}
