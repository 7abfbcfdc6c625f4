/*
 * Serializes background runs of a task queue state machine. start hands a request to a
 * cached-thread-pool executor when idle, and otherwise remembers at most one further request.
 * runRequest keeps running requests until none is pending, notifying state listeners before each
 * run and completion listeners after each run that returns a result. Within this class, state and
 * pendingRequest are changed only under synchronized(lock). As a result, a request arriving near
 * the end of a run is either picked up by that loop or starts a new run.
 */
package app.statemachine;

import app.signature.ChangeEvent;
import app.task.TaskManager;
import app.logging.FileLogger;
import app.services.logging.LogSeverity;

import org.joda.time.DateTime;

import java.io.IOException;
import java.util.EventObject;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskStateMachine {
    public TaskStateMachine.State state;
    public TaskManager context;
    public ProgressListenerDispatcher progressListeners;
    public StateListenerDispatcher stateListeners;
    public TaskQueueListenerAdapter completedListeners;
    /**
     * A cached pool creates threads on demand; because start submits only when Idle, this object
     * has at most one run task in flight.
     */
    public ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Monitor for state and pendingRequest; it is held only briefly, never while a run executes.
     */
    public Object lock = new Object();
    public TaskStateMachine.Request pendingRequest;

    public TaskQueueResult lastResult;

    public TaskStateMachine() {
        this.state = TaskStateMachine.State.Idle;
        this.completedListeners = new TaskQueueListenerAdapter();
        this.stateListeners = new StateListenerDispatcher();
        this.progressListeners = new ProgressListenerDispatcher();
        this.context = new TaskManager();
    }

    // While a run is in progress at most one further request is queued.
    public void start(boolean forceFull) {
        synchronized(this.lock) {
            if (this.state == TaskStateMachine.State.Idle) {
                TaskStateMachine.Request request = new TaskStateMachine.Request(forceFull);
                // Set under the lock before submitting, so a second start at the same moment sees
                // Processing and queues instead of launching a parallel run.
                this.state = TaskStateMachine.State.Processing;
                this.executor.execute(new StateTransitionRunnable(this, request));
            } else if (this.pendingRequest == null) {
                // Any further start while a request is pending is dropped, so the queued run keeps
                // the first caller's flag; e.g. start(false) then start(true) during a run queues
                // a non-full run.
                this.pendingRequest = new TaskStateMachine.Request(forceFull);
            }
        }

    }

    /**
     * Loops instead of recursing: each pass runs one request, then takes the queued one, if any,
     * on the same thread.
     */
    public final void runRequest(TaskStateMachine.Request request) {
        while(true) {
            if(this.stateListeners.hasListeners()) {
                this.stateListeners.dispatch(new EventObject(this));
            }

            boolean isdirty = request.forceFull;
            // A fresh TaskQueueStateMachine over the shared TaskManager is built per request, with
            // forceFull as its isDirty flag, and closed in finally whether the run succeeds or
            // throws.
            TaskQueueStateMachine statemachine = new TaskQueueStateMachine(this.context);

            try {
                statemachine.isDirty = isdirty;
                FileLogger.log(null,LogSeverity.Information,"Starting task state machine " + statemachine.hashCode(),null);
                // If run throws, lastResult keeps the previous run's value and no completion event
                // is sent.
                this.lastResult = statemachine.run();
                if(this.lastResult.status.value >= TaskQueueStatus.PartialSuccess.value) {
                    new DateTime();
                }

                if(this.completedListeners.hasListeners()) {
                    this.completedListeners.dispatch(new ChangeEvent(this, this.lastResult));
                }
            } catch (RuntimeException runError) {
                // A RuntimeException ends only this run; the loop still checks for a queued
                // request.
                FileLogger.log(null, LogSeverity.Information, "Task state machine " + statemachine.hashCode() + " failed: " + runError, null);
            } finally {
                // An IOException from close skips the done message, but the loop still continues.
                try {
                    statemachine.close();
                    FileLogger.log(null, LogSeverity.Information,"Done with task state machine " + statemachine.hashCode(),null);
                } catch (IOException closeError) {}

            }

            // Pick up a request queued during this run, or go back to idle.
            TaskStateMachine.Request next;
            // Taking the pending request and returning to Idle happen in one locked step, matching
            // start, so no request can be queued after this check and then left waiting.
            synchronized(this.lock) {
                next = this.pendingRequest;
                this.pendingRequest = null;
                if (next == null) {
                    this.state = TaskStateMachine.State.Idle;
                }
            }

            if (next == null) {
                return;
            }

            request = next;
        }
    }

    public enum State {
        Idle,
        Processing;
        
        private State() {
        }
    }

    /**
     * Non-static inner class, so each Request belongs to an enclosing TaskStateMachine instance.
     */
    public class Request {
        public final boolean forceFull;

        public Request(boolean forceFull) {
            this.forceFull = forceFull;
        }
    }
}
