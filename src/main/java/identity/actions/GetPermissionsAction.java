/*
 * Refreshes the account's permissions through the stored AccountCredentials. execute returns true
 * when refreshPermissions completes. Any exception is logged as a warning, wrapped in
 * AuthenticationOperationException and kept for getError, and execute returns false.
 */
package identity.actions;

import app.auth.account.AccountCredentials;

import app.logging.FileLogger;
import app.services.logging.LogSeverity;

import com.renvaro.business.auth.AuthenticationOperationException;

public class GetPermissionsAction
    implements IdentityAction
{
  //region Fields

  public AccountCredentials identityService;
  public AuthenticationOperationException error;

  //endregion

  //region Constructors

  public GetPermissionsAction(AccountCredentials service)
  {
    identityService = service;
  }

  //endregion

  //region IdentityAction Members

  @Override
  public boolean execute()
  {
    try
    {
      // Reset on each run so that getError reflects only the latest attempt.
      error = null;

      identityService.refreshPermissions();

      return true;
    }
    catch (Exception exception)
    {
      FileLogger.log(null, LogSeverity.Warning, exception, "Error running identity service action GetPermissionsAction", null);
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
