/*
 * Refreshes the account's properties through the stored AccountCredentials and reports the outcome
 * as a boolean. Any exception from refreshProperties is logged, wrapped in
 * AuthenticationOperationException and exposed through getError; a success clears it.
 */
package identity.actions;

import app.auth.account.AccountCredentials;

import app.logging.FileLogger;
import app.services.logging.LogSeverity;

import com.renvaro.business.auth.AuthenticationOperationException;

public class GetPropertiesAction
    implements IdentityAction
{
  //region Fields

  public AccountCredentials identityService;
  public AuthenticationOperationException error;

  //endregion

  //region Constructors

  public GetPropertiesAction(AccountCredentials service)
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
      // Reset on each run so that a success after a failure leaves getError returning null.
      error = null;

      identityService.refreshProperties();

      return true;
    }
    catch (Exception exception)
    {
      FileLogger.log(null, LogSeverity.Warning, exception, "Error running identity service action GetPropertiesAction", null);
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
