/*
 * run builds a fresh RetryState from a fixed policy, delegates to runWithRetry and closes the
 * state in a finally block, even if the action throws. runWithRetry waits while there is no
 * available network, then executes the action once and records its error.
 */
package identity.actions;

import android.net.NetworkInfo;

import app.resources2.RemoteConnectionState;
import app.signature.RetryPolicy;
import app.signature.RetryState;
import app.signature.RetryToken;
import org.joda.time.DateTime;

/**
 * Runs an identity action, waiting and retrying while no network connection is available.
 */
public class IdentityActionRunner
{
  //region Properties

  public Exception lastError;

  //endregion

  //region Methods

  public boolean run(IdentityAction action)
  {
    RetryState retryState = new RetryState(new RetryPolicy("1:10|3:30|6:60", 180));
    lastError = null;
    try
    {
      return runWithRetry(action, retryState);
    }
    finally
    {
      retryState.close();
    }
  }

  //endregion

  //region Implementation

  public boolean runWithRetry(IdentityAction action, RetryToken retryToken)
  {
    // The token must be a RetryState; otherwise the cast throws ClassCastException.
    RetryState state = (RetryState) retryToken;
    // Resetting the attempt count starts each call's backoff counting from zero.
    state.backoff.attempt = 0;

    while (true)
    {
      NetworkInfo networkInfo = RemoteConnectionState.getInstance().connectivityManager.getActiveNetworkInfo();
      // No active network at all counts as unavailable.
      boolean networkAvailable = ((networkInfo != null) ? networkInfo.isAvailable() : false);
      if (!networkAvailable)
      {
        RemoteConnectionState.getInstance().clearOngoingActivity();
        new DateTime().withMillis(state.backoff.nextRetryTime());
        state.waitForRetry();
      }
      else
      {
        break;
      }
    }

    // The action runs once after the network check, and a false result is not retried here.
    boolean result = action.execute();

    if (result)
    {
      lastError = null;
    }
    else
    {
      // lastError holds the action's own error after a failure and is null after a success.
      lastError = action.getError();
    }

    return result;
  }

  //endregion
}
