/*
 * Supplies the account type string under which accounts and tokens are stored.
 */
package app.auth.account;

public abstract class AccountTypeProvider {
    public abstract String getAccountType();
}
