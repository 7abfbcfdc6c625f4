/*
 * Finds device accounts and stored passwords by user name, using the account type that the
 * injected provider supplies on each call.
 */
package app.auth.account;

import android.accounts.Account;
import android.accounts.AccountManager;

import app.dialog.BaseApplication;
import app.logging.FileLogger;
import app.services.logging.LogSeverity;

public class AccountLookup {
    public AccountTypeProvider accountTypeProvider;

    public AccountLookup(AccountTypeProvider accountTypeProvider) {
        this.accountTypeProvider = accountTypeProvider;
    }

    /**
     * Returns the first account of the provider's type whose name equals username exactly
     * (case-sensitive), or null when none matches; a null username throws.
     */
    public Account findAccount(String username) {
        AccountManager accountManager = AccountManager.get(BaseApplication.appContext);
        String accountType = this.accountTypeProvider.getAccountType();
        for (Account account : accountManager.getAccountsByType(accountType)) {
            if (username.toString().equals(account.name)) {
                FileLogger.log(null, LogSeverity.Information, String.format("Updating new account of type '%1$s' for '%2$s'", new Object[]{accountType, username}), null);
                return account;
            }
        }
        return null;
    }

    /**
     * Builds an Account from username and the current type rather than searching, so the name is
     * not checked against existing accounts before AccountManager.getPassword is asked.
     */
    public String getStoredPassword(String username) {
        AccountManager manager = AccountManager.get(BaseApplication.appContext);
        String accountType = this.accountTypeProvider.getAccountType();
        return manager.getPassword(new Account(username, accountType));
    }
}
