/*
 * Looks up one user by name through an IdentityClient and keeps the result in user. On any
 * exception it logs a warning, stores the wrapped error for getError and returns false.
 */
package identity.actions;

import app.identity.IdentityClient;
import app.identity.UserInfo;

import app.logging.FileLogger;
import app.services.logging.LogSeverity;

import com.renvaro.business.auth.AuthenticationOperationException;

public class GetUserAction
    implements IdentityAction
{
  //region Fields

  public IdentityClient userService;
  public String userName;
  public UserInfo user;
  public AuthenticationOperationException error;

  //endregion

  //region Constructors

  public GetUserAction(IdentityClient service, String userName)
  {
    userService = service;
    this.userName = userName;
  }

  //endregion

  //region IdentityAction Members

  @Override
  public boolean execute()
  {
    try
    {
      error = null;

      // user is replaced only when getUser returns; if it throws, the previous value stays.
      user = userService.getUser(userName);

      return true;
    }
    catch (Exception exception)
    {
      FileLogger.log(null, LogSeverity.Warning, exception, "Error running identity service action GetUserAction", null);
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
