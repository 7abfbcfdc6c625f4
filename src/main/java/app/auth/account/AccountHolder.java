/*
 * Holds an Android account in a public field; the constructor only stores the account it is given.
 */
package app.auth.account;

import android.accounts.Account;
import android.accounts.AccountManager;

import app.dialog.BaseApplication;

public class AccountHolder {
    public Account account;

    public AccountHolder(Account account) {
        AccountManager accountManager = AccountManager.get(BaseApplication.appContext);
        this.account = account;
    }
}
