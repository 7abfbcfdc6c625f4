/*
 * Base for queued service calls: each subclass supplies perform, and execute wraps it with
 * completion and error bookkeeping. A failure inside perform is recorded with fail instead of
 * being thrown, so isSuccessful reads completed, cancelled and error together. A thread can block
 * in await on the AwaitableSignal until endWait or close signals it, with an optional millisecond
 * timeout. close and isClosed guard the closed flag with one lock shared by every instance.
 */
package app.task.requests;

import app.signature.AwaitableSignal;
import app.logging.FileLogger;
import app.services.logging.LogSeverity;

import com.renvaro.business.AuthenticationException;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.InvalidResultException;

import java.io.Closeable;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.TimeUnit;
import org.joda.time.DateTime;

public abstract class CommsRequest
    implements Closeable
{
  //region Fields

  public static final Object lock = new Object();

  public int priority;

  public Throwable error;
  public boolean retryable;
  public boolean completed;
  public boolean cancelled;

  public boolean waiting;
  public boolean closed;
  public String description;
  public boolean timedOut;


  /**
   * Signalled by endWait and close to release a thread blocked in await.
   */
  public AwaitableSignal waitHandle = new AwaitableSignal(false);
  /**
   * Milliseconds allowed to await. The constructor sets -1, meaning no time limit; for example,
   * 5000 makes await give up after five seconds.
   */
  public int waitTimeout;

  //endregion

  //region Methods

  @Override
  public void close()
  {
    synchronized (lock)
    {
      // Calls after the first close do nothing, so the trace log and the signal happen once.
      if (!closed)
      {
        FileLogger.log(null, LogSeverity.Trace, "CommsRequest: Disposing " + getDescription(), null);
        if (waitHandle != null)
        {
          // Marking the handle closed before setting it makes a later timed await return false at
          // once instead of waiting.
          waitHandle.closed = true;
          waitHandle.set();
        }
        closed = true;
      }
    }
  }

  public void endWait()
  {
    if (waiting)
    {
      waiting = false;
    }
    else
    {
      // Only a warning: the signal below is set either way.
      FileLogger.log(null, LogSeverity.Warning, "Called endWait() on a request that's not waiting - flag will be set anyway", null);
    }

    waitHandle.set();
  }

  public String getDescription()
  {
    return description;
  }

  public boolean isSuccessful()
  {
    return completed && !cancelled && (error == null);
  }

  public boolean isClosed()
  {
    synchronized (lock)
    {
      return closed;
    }
  }

  /**
   * Makes this request wait until it is closed, or it is completed, or the wait times out.
   *
   * @return True unless the wait timed out.
   */
  public boolean await()
    throws InterruptedException
  {
    FileLogger.log(null, LogSeverity.Trace, "CommsRequest::waitOne() called on " + getClass().getSimpleName(), null);

    boolean waitSucceeded = true;

    // No second wait starts while one is in progress, and a closed request never blocks; both
    // cases return true.
    if ((waiting) || isClosed())
    {
      if (!isClosed())
      {
        FileLogger.log(null, LogSeverity.Trace, "CommsRequest: " + getDescription() + " asked for wait but is closed, so returning", null);
      }
      else if (!waiting)
      {
        FileLogger.log(null, LogSeverity.Trace, "CommsRequest: " + getDescription() + " asked for wait but is already waiting, so returning", null);
      }
    }
    else
    {
      waiting = true;

      FileLogger.log(null, LogSeverity.Trace, "CommsRequest::waitOne() stage 2 on " + getClass().getSimpleName(), null);

      if (waitTimeout > -1)
      {
        if (!waitHandle.closed)
        {
          // Timed path: the result is true if the signal arrives within waitTimeout milliseconds,
          // and false when the time runs out.
          waitSucceeded = waitHandle.semaphore.tryAcquire(waitTimeout, TimeUnit.MILLISECONDS);
        }
        else
        {
          waitSucceeded = false;
        }
      }
      else
      {
        // Unbounded path: waitSucceeded stays true once the signal arrives.
        waitHandle.await();
      }

      FileLogger.log(null, LogSeverity.Trace, "CommsRequest: " + getDescription() + " exited wait", null);

      if (!waitSucceeded)
      {
        // A handle that was already closed before the timed wait also lands here and counts as
        // timed out.
        timedOut = true;
        FileLogger.log(null, LogSeverity.Trace, "CommsRequest: " + getDescription() + " timed out", null);
      }

      waiting = false;
    }

    return waitSucceeded;
  }

  public void fail(Throwable t, boolean retry)
  {
    // Recording an error also marks the request completed, so isSuccessful is false but the
    // request does not look unfinished.
    this.error = t;
    this.retryable = retry;
    this.completed = true;
  }

  //endregion

  //region Implementation

  public CommsRequest(String description, RequestType requestType, int priority)
  {
    this.description = description;
    this.priority = priority;
    waitTimeout = -1;
    new DateTime();
  }

  public void execute()
    throws AuthenticationException, RequestedServiceNotAvailableException, ServiceUnavailableException, InvalidResultException, MalformedURLException, IOException, TimeoutException
  {
    // Resetting first lets the same request be executed again after an earlier failure.
    completed = false;
    error = null;
    perform();

    // The request is marked completed without error only when perform did not call fail. If
    // perform throws, completed stays false and the exception reaches the caller.
    if (error == null)
    {
      error = null;
      completed = true;
    }
  }

  public abstract void perform()
    throws AuthenticationException, RequestedServiceNotAvailableException, ServiceUnavailableException, InvalidResultException, MalformedURLException;

  //endregion
}
