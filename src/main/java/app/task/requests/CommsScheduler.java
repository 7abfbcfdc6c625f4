/*
 * Serialises outgoing comms requests so that at most one runs at a time, on the thread of the
 * caller that sent it. A request runs at once when nothing is current, the queue is empty and the
 * connection state is high enough; otherwise it is queued by priority and its sender blocks until
 * processNextRequest makes it current and wakes it. After each run, actionCurrentRequest clears
 * the current request, sorts the outcome into failure counting and connection-state updates, and
 * usually hands over to the next queued request. Shared state (queue, current request) is guarded
 * by the reentrant lock, and changes are broadcast through eventSource.
 */
package app.task.requests;

import app.resources2.ConnectionState;
import app.resources2.RemoteConnectionState;
import app.auth.account.CredentialsManager;
import app.auth.account.LoginFunctions;
import app.logging.FileLogger;
import app.services.logging.LogSeverity;
import app.signature.CollectionChangedArgs;
import app.signature.CollectionChangedListener;
import app.signature.ObservableList;

import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Single-instance enum; its constructor subscribes it both to its own pending list and to
 * connection-state changes, so queue edits and connection transitions both reach this object.
 */
public enum CommsScheduler implements RemoteConnectionState.ConnectionListener, CollectionChangedListener {

	Instance;

	/**
	 * Receives a plain EventObject from notifyStateChanged whenever the current request or the
	 * queue changes.
	 */
	public EventListenerDispatcher eventSource = new EventListenerDispatcher();

	private CommsScheduler() {
		// Created before the listener registration below, because the registration goes through
		// this list's dispatcher.
		pendingRequests = new ObservableList<CommsRequest>();
		pendingRequests.collectionDispatcher.listeners.add(this);
		RemoteConnectionState.getInstance().addListener(this);
	}

	/**
	 * Kept in descending priority order by send; removals happen from the head in
	 * dequeueServiceableRequest and by value for abandoned requests.
	 */
	public ObservableList<CommsRequest> pendingRequests;

	/**
	 * The request being run, or null; set and cleared only while holding lock, read by send to
	 * tell whether its woken request was chosen.
	 */
	public CommsRequest currentRequest;

	/**
	 * Reentrant, so processNextRequest can be called from send while send already holds it.
	 */
	public ReentrantLock lock = new ReentrantLock();

	/**
	 * Reset on any success and every third failure by recordFailure, so it only ever holds 0, 1 or
	 * 2 between calls.
	 */
	public int consecutiveFailures = 0;

	/**
	 * Holds one token per caller of setBatchActivity(caller, true); while non-empty, finishing a
	 * request does not clear the ongoing-activity flag.
	 */
	public Set<Object> batchActivityLocks = new HashSet<>();

	public void send(CommsRequest newRequest) {
		if (newRequest == null) {
			throw new IllegalArgumentException("Cannot send null request!");
		}
        FileLogger.log("CommsScheduler",LogSeverity.Information,new StringBuilder("send() invoked on: ")
                .append(newRequest.getDescription())
                .append(" and hashcode: ")
                .append(newRequest.hashCode())
                .toString(), null);

		lock.lock();

		// Cleared before queuing so the final check below reflects only this send.
		newRequest.completed = false;

		// Fast path needs all three conditions; a non-empty queue forces queuing even when idle so
		// higher-priority waiters are not overtaken.
		if (currentRequest == null &&
			this.pendingRequests.size() == 0 &&
			RemoteConnectionState.getInstance().connectionState.ordinal() >= computeMinStatus()) {

            FileLogger.log("CommsScheduler",
                    LogSeverity.Trace,
                    new StringBuilder("CommsScheduler: Sending request with empty queue: ")
                            .append(newRequest.getDescription())
                            .toString(), null);

			currentRequest = newRequest;
			// Released before notifying and executing, so the network call runs outside the lock
			// and other threads can queue meanwhile.
			lock.unlock();
			notifyStateChanged();
			actionCurrentRequest();
		} else {
            FileLogger.log("CommsScheduler",LogSeverity.Information,new StringBuilder("Non-immediate send for: ")
                    .append(newRequest.getDescription())
                    .append(" and hashcode: ")
                    .append(newRequest.hashCode())
                    .toString(), null);

			FileLogger.log("CommsScheduler", LogSeverity.Trace,
                    String.format("RemoteConnectionState: %1$s",
							RemoteConnectionState.getInstance().connectionState), null);

			FileLogger.log("CommsScheduler",
					LogSeverity.Trace,
                    String.format("CommsScheduler: Adding request to pending queue (%1$d request(s)) : %2$s",
                            this.pendingRequests.size(),
							newRequest.getDescription()), null);

			// keep the queue ordered by descending priority
			int pos = 0;
			// Uses <= so a new request goes after existing ones of equal priority, keeping
			// first-in order among equals; e.g. priorities [5,3,3] with new 3 gives pos 3 (the
			// end), with new 4 gives pos 1.
			while (pos < this.pendingRequests.size() &&
				   newRequest.priority <= this.pendingRequests.get(pos).priority) {
				pos++;
			}
			pendingRequests.add(pos, newRequest);
			// Must be released before awaiting, otherwise processNextRequest on another thread
			// could never take the lock to wake this request.
			lock.unlock();
			try {
                FileLogger.log("CommsScheduler",
                        LogSeverity.Trace,
                        String.format("CommsScheduler::send() about to call waitOne() for request name: %1$s, hashcode %2$s",
                                newRequest.getDescription(),
                                newRequest.hashCode()), null);

				// This blocks until processNextRequest makes this request current and calls
				// endWait. If the thread is interrupted, the request is marked cancelled and falls
				// through to the checks below.
				newRequest.await();
                FileLogger.log("CommsScheduler",
                        LogSeverity.Trace,
                        String.format( "CommsScheduler::send() returned from wait for request name: %1$s, hashcode %2$s",
                                newRequest.getDescription(),
                                newRequest.hashCode()), null);
			} catch (InterruptedException e1) {
				FileLogger.log("CommsScheduler",
						LogSeverity.Warning,
						e1,
                        new StringBuilder("CommsScheduler: Thread interrupted while waiting for request: ")
                                .append(newRequest.getDescription())
                                .toString(), (String[]) null);
				newRequest.cancelled = true;
			}

			// An abandoned request may still be queued, or may already have been promoted to
			// current just before it was abandoned; both cases are handled so the queue never
			// stalls.
			if (newRequest.cancelled || newRequest.timedOut) {
				if (newRequest.timedOut) {
                    FileLogger.log("CommsScheduler", LogSeverity.Trace,
                            new StringBuilder("CommsScheduler: Removing timed out request: ")
                                    .append(newRequest.getDescription())
									.toString(), null);
				} else if (newRequest.cancelled) {
                    FileLogger.log("CommsScheduler", LogSeverity.Trace,
                            new StringBuilder( "CommsScheduler: Removing cancelled request: ")
                                    .append(newRequest.getDescription())
                                    .toString(), null);
				}

				lock.lock();
				if (this.pendingRequests.contains(newRequest)) {
					FileLogger.log("CommsScheduler",
							LogSeverity.Trace,
                            new StringBuilder("CommsScheduler: Removing request from list: ")
                                    .append(newRequest.getDescription())
									.toString(), null);
					this.pendingRequests.remove(newRequest);
				} else {
					FileLogger.log("CommsScheduler", LogSeverity.Trace,
                            new StringBuilder("CommsScheduler: Unsent request was not in the pending list: ")
                                    .append(newRequest.getDescription())
									.toString(), null);
					if (newRequest == currentRequest) {
						FileLogger.log("CommsScheduler",
								LogSeverity.Trace,
                                new StringBuilder( "CommsScheduler: Ignoring current request since it's been cancelled or timed out: ")
                                        .append(newRequest.getDescription())
										.toString(), (String[]) null);
						// Clearing the current slot first is required, since processNextRequest
						// refuses to advance while a request is current.
						currentRequest = null;
						processNextRequest();
					}
				}
				lock.unlock();
			} else if (newRequest == currentRequest) {
				FileLogger.log("CommsScheduler", LogSeverity.Trace,
                        new StringBuilder( "CommsScheduler: Scheduled request: ")
                                .append(newRequest.getDescription())
                                .append(" and hashcode ")
                                .append( newRequest.hashCode())
								.toString(), null);
				// The woken sender runs its own request on its own thread; processNextRequest only
				// promotes and wakes it.
				actionCurrentRequest();
			} else {
				if (currentRequest != null) {
					FileLogger.log("CommsScheduler",
							LogSeverity.Error,
                            new StringBuilder( "Scheduled request was not the current request name: ")
                                    .append(newRequest.getDescription())
                                    .append(" and hashcode: ")
                                    .append(newRequest.hashCode())
									.toString(), null);
				} else {
					FileLogger.log("CommsScheduler",
							LogSeverity.Warning,
                            new StringBuilder("Current request was null, whilst processed request is ")
                                    .append(newRequest.getDescription())
                                    .append(" and hashcode: ")
                                    .append(newRequest.hashCode())
									.toString(), null);
				}
			}
		}

		// A last check: a request that was not cancelled and has no success, error or completion
		// at this point is logged.
		if (!newRequest.cancelled &&
			!newRequest.isSuccessful() &&
			newRequest.error == null &&
			!newRequest.completed) {

			FileLogger.log("CommsScheduler",
					LogSeverity.Error,
                    new StringBuilder("Request reached end of send method with no good outcome: ")
                    		.append(newRequest.getDescription())
                    		.append(" and hashcode: ")
                    		.append(newRequest.hashCode())
							.toString(), null);
		}
	}

	/**
	 * Runs currentRequest on the calling thread and sorts the outcome. canContinue set to false
	 * (expired token, locked account, unavailable service, failed call) stops the hand-over,
	 * leaving queued requests waiting for a connection-state change to restart processing.
	 * Whatever happens, the finally block clears currentRequest under the lock.
	 */
	public final void actionCurrentRequest() {

		boolean canContinue = true;
		// failures are counted only after the current request has been cleared
		boolean countAsFailure = false;

		try {
			// A cancelled current request is skipped but still goes through the clean-up and
			// hand-over below.
			if (currentRequest.cancelled) {
				FileLogger.log("CommsScheduler", LogSeverity.Trace,
						"CommsScheduler: Ignoring cancelled request: " + currentRequest.getDescription());
			} else {
				FileLogger.log("CommsScheduler", LogSeverity.Trace,
						"CommsScheduler: Actioning request: " + currentRequest.getDescription());
				RemoteConnectionState.getInstance().setHasOngoingActivity(true);
				currentRequest.execute();
				// Reached only when execute returns normally, so a success clears the failure
				// streak.
				resetFailures();
			}
		} catch (SecurityTokenExpiredException e) {
			FileLogger.log("CommsScheduler", LogSeverity.Error, e,
					"Security token problem for " + currentRequest.getDescription());
			currentRequest.fail(e, true);
			CredentialsManager.getInstance().handleExpiredToken(true);
			canContinue = false;
		} catch (ServiceFaultException e) {

			// Locked-account faults stop processing and go to the credentials manager; other
			// faults are counted as failures, with isAuthError deciding the retryable flag.
			if (LoginFunctions.isLockedAccountError(e.fault.code)) {
				FileLogger.log("CommsScheduler", LogSeverity.Error, e,
						"Going offline due to auth problem with " +
								currentRequest.getDescription());

				boolean retryable = LoginFunctions.isRetryableAuthError(e.getFault().getCode());
				currentRequest.fail(e, retryable);
				CredentialsManager.getInstance().handleExpiredToken(retryable);
				canContinue = false;
			} else {
				FileLogger.log("CommsScheduler", LogSeverity.Error, e, null, null);
				currentRequest.fail(e, isAuthError(e.getFault().getCode()));
				countAsFailure = true;
			}

		} catch (RequestedServiceNotAvailableException e) {
			FileLogger.log("CommsScheduler", LogSeverity.Error, e, null, null);
			currentRequest.error = e;
			currentRequest.retryable = true;
			currentRequest.completed = true;
		} catch (ServiceUnavailableException e) {
			FileLogger.log("CommsScheduler", LogSeverity.Error, e, null, null);
			currentRequest.error = e;
			currentRequest.retryable = true;
			currentRequest.completed = true;
			canContinue = false;
			countAsFailure = true;
		} catch (ServiceCallFailedException e) {
			FileLogger.log("CommsScheduler", LogSeverity.Error, e, null, null);
			currentRequest.error = e;
			currentRequest.retryable = true;
			currentRequest.completed = true;
			canContinue = false;
			countAsFailure = true;
		} catch (TimeoutException e) {
			FileLogger.log("CommsScheduler", LogSeverity.Error, e, null, null);
			currentRequest.error = e;
			currentRequest.retryable = true;
			currentRequest.completed = true;
			countAsFailure = true;
		} catch (SocketTimeoutException e) {
			FileLogger.log("CommsScheduler", LogSeverity.Error, e, "SocketTimeoutException handled by the CommsScheduler", null);
			currentRequest.error = e;
			currentRequest.retryable = true;
			currentRequest.completed = true;
			countAsFailure = true;
		} catch (IOException e) {
			FileLogger.log("CommsScheduler", LogSeverity.Error, e, "IOException handled by the CommsScheduler", null);
			FileLogger.log("CommsScheduler", LogSeverity.Error, e, null, null);
			currentRequest.fail(e, true);
			countAsFailure = true;
		} catch (Throwable e) {
			FileLogger.logError("CommsScheduler", e,
					"CommsScheduler: Unexpected exception actioning request");
			currentRequest.error = e;
			currentRequest.retryable = false;
			currentRequest.completed = true;
		} finally {
			FileLogger.log("CommsScheduler", LogSeverity.Trace,
					"actionCurrentRequest complete, waiting for lock");
			// Taken only after the request has finished, so other threads are never blocked for
			// the length of a network call.
			lock.lock();
			if (currentRequest != null) {
				FileLogger.log("CommsScheduler", LogSeverity.Trace,
                        new StringBuilder("actionCurrentRequest() complete for ")
                                .append(currentRequest.getDescription())
                                .append("; able to continue? ")
                                .append(canContinue)
								.toString());
			} else {
				FileLogger.log("CommsScheduler", LogSeverity.Error,
						"Something has set our request to null - thread overlap?");
			}
			currentRequest = null;
			lock.unlock();
			notifyStateChanged();

			// The activity flag stays set while any batch token is held; setBatchActivity clears
			// it once the last token goes and no request is current.
			if (!hasBatchActivity()) {
				FileLogger.log("CommsScheduler", LogSeverity.Trace,
						"Setting ConnectionStatus back from Active after end of activity");
				RemoteConnectionState.getInstance().setHasOngoingActivity(false);
			} else {
				FileLogger.log("CommsScheduler", LogSeverity.Trace,
						"Not setting ConnectionStatus back from Active because batch activity ongoing");
			}
		}

		// Counted outside the finally block so that recordFailure, which may re-evaluate the
		// connection, runs only after the current slot is empty.
		if (countAsFailure) {
			recordFailure();
		}

		if (canContinue) {

            FileLogger.log("CommsScheduler",
                    LogSeverity.Trace,
                    "CommsScheduler::actionCurrentRequest asking for next request");

			processNextRequest();
		} else {
            FileLogger.log("CommsScheduler",
                    LogSeverity.Trace,
                    "CommsScheduler::actionCurrentRequest cannot continue");
		}
	}

	/**
	 * Every third consecutive failure resets the count and marks an earlier connection issue
	 * before re-evaluating, unless the state is already Disrupted; e.g. failures 1, 2, 3 make the
	 * counter 0 and trigger one re-evaluation.
	 */
	public final void recordFailure() {
		consecutiveFailures++;

		if (consecutiveFailures >= 3) {
			consecutiveFailures = 0;
			RemoteConnectionState state = RemoteConnectionState.getInstance();
			state.hasOngoingActivity = false;
			if (state.connectionState != ConnectionState.Disrupted) {
				state.earlierConnectionIssue = true;
				state.reevaluateConnectionState(false);
			}
		}
	}

	public final void resetFailures() {
		// The shared connection state is touched only when a failure had been counted since the
		// last reset, or an earlier connection issue is still flagged.
		RemoteConnectionState state = RemoteConnectionState.getInstance();
		// If lastError is null and no issue is flagged, only the counter is reset and no
		// re-evaluation happens.
		if (consecutiveFailures != 0 || state.earlierConnectionIssue) {
			consecutiveFailures = 0;
			if (state.lastError != null ||
					state.earlierConnectionIssue) {
				state.lastError = null;
				state.earlierConnectionIssue = false;
				state.reevaluateConnectionState(false);
			}
		}
	}

	/**
	 * Returns the ordinal threshold a connection state must reach before requests go out: 1 when
	 * there are no credentials and the state is Connecting, otherwise 2. It throws when there are
	 * neither credentials nor config.
	 */
	public final int computeMinStatus() {
		CredentialsManager credentialsManager = CredentialsManager.instance;
		if (credentialsManager.credentials == null) {
			// the application reference is required at this point
			if (credentialsManager.config == null) {
				throw new NullPointerException();
			}
			if (RemoteConnectionState.getInstance().connectionState == ConnectionState.Connecting) {
				return 1;
			}
		}
		return 2;
	}

	/**
	 * Its result is passed as the retryable flag when a non-locked service fault fails a request.
	 */
	public static boolean isAuthError(int code) {
		return code == 50006 ||
				code == 54020;
	}

	/**
	 * Callers must hold lock. Pops from the head, dropping cancelled or closed entries, until it
	 * finds a live request, which is also removed and returned, or the queue empties and null is
	 * returned; e.g. [cancelled A, B, C] drops A, returns B and leaves [C].
	 */
	public final CommsRequest dequeueServiceableRequest() {
		CommsRequest requestToReturn = null;
        // An empty queue fires a change notification here even though nothing is removed.
        if (this.pendingRequests.size() == 0) {
            notifyStateChanged();
        }

		while (this.pendingRequests.size() > 0 &&
			   requestToReturn == null) {
			CommsRequest potentialRequest = this.pendingRequests.get(0);
			if (potentialRequest.cancelled ||
				potentialRequest.isClosed()) {
				FileLogger.log("CommsScheduler", LogSeverity.Trace,
                        String.format("Killing cancelled or dead request from pending queue (%1$d request(s) left) : was name %2$s, hashcode %3$s",
                                this.pendingRequests.size() - 1,
								potentialRequest.getDescription(),
								potentialRequest.hashCode()), null);
			} else {
				FileLogger.log("CommsScheduler", LogSeverity.Trace,
                        String.format("Found serviceable request from pending queue (%1$d request(s) left) : was name %2$s, hashcode %3$s",
                                this.pendingRequests.size() - 1,
								potentialRequest.getDescription(),
								potentialRequest.hashCode()), null);
				requestToReturn = potentialRequest;
			}

			// Runs for both the discarded and the chosen entry, since the chosen one now lives in
			// currentRequest.
			this.pendingRequests.remove(0);
		}
	
		return requestToReturn;
	}

	public final boolean hasBatchActivity() {
		return batchActivityLocks.size() > 0;
	}

	public void notifyStateChanged() {
		eventSource.dispatch(new EventObject(this));
	}

	/**
	 * Promotes the next live queued request to current and wakes its blocked sender, which then
	 * runs it; does nothing while a request is already current.
	 */
	public final void processNextRequest() {
		lock.lock();
		if (currentRequest != null) {
			FileLogger.log("CommsScheduler", LogSeverity.Warning, "Can't process next request because one is ongoing", null);
			lock.unlock();
		} else {
			try {
				CommsRequest request = dequeueServiceableRequest();
				if (request != null) {
					FileLogger.log("CommsScheduler", LogSeverity.Trace,
                            "CommsScheduler: Got next request: " + request.getDescription() + ", hashcode " + request.hashCode(), null);
					currentRequest = request;
					notifyStateChanged();
					FileLogger.log("CommsScheduler", LogSeverity.Trace,
							"CommsScheduler: Calling endWait on: " + request.getDescription(), null);
					// Called while still holding the lock; the woken sender only reads
					// currentRequest after this method unlocks.
					request.endWait();
				} else {
					FileLogger.log("CommsScheduler",
							LogSeverity.Trace,
							"CommsScheduler::processNextRequest - next item was null", null);
				}
			} finally {
				lock.unlock();
			}
		}
	}

	@Override
	public void onConnectionStateChanged2(RemoteConnectionState.StateChangedEvent e) {
		// Restarts the queue after a transition that does not involve Active and reaches the
		// threshold, which resumes processing stopped by a canContinue of false.
		if (e.oldState != ConnectionState.Active &&
			    e.newState != ConnectionState.Active &&
				e.newState.ordinal() >= computeMinStatus()) {
			processNextRequest();
		}
	}

	@Override
	public void onConnectionDescriptionChanged2(RemoteConnectionState.DescriptionChangedEvent e) {
	}

	@Override
	public void onCollectionChanged(CollectionChangedArgs args) {
		notifyStateChanged();
	}

	/**
	 * Adds caller's token when activity is true and removes it when false; setting a state the
	 * caller already has logs an error and leaves the set unchanged.
	 */
	public void setBatchActivity(Object caller, boolean activity) {
		if (batchActivityLocks.contains(caller) && !activity) {
			batchActivityLocks.remove(caller);
		} else if (!batchActivityLocks.contains(caller) && activity) {
			batchActivityLocks.add(caller);
		} else {
			FileLogger.log(null,
					LogSeverity.Error, "Attempting to add/remove batch activity lock not held", null);
		}
	
		if (!hasBatchActivity()) {
			if (currentRequest == null) {
				FileLogger.log(null,
						LogSeverity.Information, "Setting state back from Active bc no more batch activity", null);
				RemoteConnectionState.getInstance().setHasOngoingActivity(false);
			} else {
				FileLogger.log(null,
						LogSeverity.Information, "Not setting state back from Active bc current request remains", null);
			}
		}
	}
}
