/*
 * Asks an identity client, created from the stored credentials, for the account's password expiry
 * time. The returned time is not stored; execute only reports whether the call succeeded, and any
 * exception is logged and kept for getError.
 */
package identity.actions;

import app.auth.account.AccountCredentials;

import app.logging.FileLogger;
import app.services.logging.LogSeverity;

import com.renvaro.business.auth.AuthenticationOperationException;

public class GetPasswordExpiryDateAction
    implements IdentityAction
{
  //region Fields

  public AuthenticationOperationException error;
  public AccountCredentials identityService;

  //endregion

  //region Constructors

  public GetPasswordExpiryDateAction(AccountCredentials service)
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
      error = null;

      AccountCredentials service = identityService;
      FileLogger.log("AccountCredentials", LogSeverity.Trace, "Getting user password expiry date", null);
      try
      {
        service.createIdentityClient().getPasswordExpiryTime(service.account.name);

        return true;
      }
      catch (Exception exception)
      {
        // The outer handler catches this and wraps it again, so error holds an
        // AuthenticationOperationException whose cause is the one created here, which in turn
        // wraps the original exception.
        throw new AuthenticationOperationException(exception, null);
      }
    }
    catch (Exception exception)
    {
      FileLogger.log(null, LogSeverity.Warning, exception, "Error running identity service action GetPasswordExpiryDateAction", null);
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
