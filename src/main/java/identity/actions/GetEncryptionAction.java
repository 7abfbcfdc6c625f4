/*
 * Fetches the account's encryption key through the stored AccountCredentials as an identity
 * action. execute reports success as a boolean. On any exception it logs a warning and keeps the
 * exception, wrapped in AuthenticationOperationException, for getError.
 */
package identity.actions;

import app.auth.account.AccountCredentials;

import app.logging.FileLogger;
import app.services.logging.LogSeverity;

import com.renvaro.business.auth.AuthenticationOperationException;

public class GetEncryptionAction
    implements IdentityAction
{
  //region Fields

  public AccountCredentials identityService;
  public AuthenticationOperationException error;

  //endregion

  //region Constructors

  public GetEncryptionAction(AccountCredentials credentials)
  {
    identityService = credentials;
  }

  //endregion

  //region IdentityAction Members

  @Override
  public boolean execute()
  {
    try
    {
      // Cleared first so that a rerun after a failure does not report the old error.
      error = null;

      identityService.fetchEncryptionKey();

      return true;
    }
    catch (Exception exception)
    {
      FileLogger.log(null, LogSeverity.Warning, exception, "Error running identity service action GetEncryptionAction", null);
      error = new AuthenticationOperationException(exception, null);
    }

    return false;
  }

  @Override
  public Exception getError()
  {
    return error;
  }

  //endregion
}
