/*
 * Works out one connection state for the app, plus an offline reason, from several inputs: device
 * network info, whether a discovery service is configured, sign-in conflicts, client-management
 * errors, earlier errors and the credential validation status. Network broadcasts, credential,
 * login and setting callbacks, and the public setters all funnel into reevaluateConnectionState.
 * That method applies a fixed precedence of checks, stores the result through setConnectionState,
 * and notifies ConnectionListener objects through ListenerDispatcher. getConnectionDescription
 * turns the current state and reason into user-facing text and an optional banner from string
 * resources. One shared instance is reached through getInstance.
 */
package app.resources2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.auth.account.CredentialsManager;
import app.auth.account.LoginCallback;
import app.auth.account.LoginFunctions;
import app.clientvalidation.ClientValidationResult;
import app.dialog.BaseApplication;
import app.discovery.DiscoveryServices;
import app.discovery.SettingChangeListener;
import app.discovery.SettingChangedEvent;
import app.discovery.SettingsStore;
import app.logging.FileLogger;
import app.services.logging.LogSeverity;
import app.signature.Dispatcher;
import app.util.AppFiles;
import com.renvaro.business.auth.AuthenticationOperationException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteConnectionState extends BroadcastReceiver implements ValidationListener,
		LoginCallback, SettingChangeListener {

	/**
	 * Starts as Offline and is changed only by setConnectionState, which fires the state event.
	 */
	public ConnectionState connectionState = ConnectionState.Offline;

	/**
	 * Null whenever the last evaluation did not end in Offline; compared before and after each
	 * evaluation to decide whether a description event is sent.
	 */
	public OfflineReason offlineReason;
	/**
	 * While non-null and no higher check applies, evaluation yields Offline with
	 * EarlierConnectionError; setConnectionState clears it on any move to a non-Offline state.
	 */
	public Throwable lastError;
	public boolean hasOngoingActivity;
	public ListenerDispatcher listenerDispatcher;
	public boolean signedInElsewhere;
	public ClientValidationResult clientManagementError;
	/**
	 * When set, an Online result is downgraded to Disrupted; this takes priority over the Active
	 * upgrade.
	 */
	public boolean earlierConnectionIssue;
	/**
	 * When set, the credential status is skipped and the fallback branch yields Online.
	 */
	public boolean ignoreCredentials;

	public ConnectivityManager connectivityManager;
	/**
	 * A single worker, so reevaluations triggered by connectivity broadcasts run one at a time, in
	 * the order they arrive.
	 */
	public ExecutorService executor;

	public static Object instanceLock = new Object();
	public static volatile RemoteConnectionState instance;

	/**
	 * Double-checked locking; the volatile field makes sure other threads see the instance only
	 * once it is fully built. The first call needs BaseApplication.appContext already set, since
	 * the constructor uses it.
	 */
	public static RemoteConnectionState getInstance() {
		if (instance == null)
			synchronized (instanceLock) {
				if (instance == null)
					instance = new RemoteConnectionState();
			}
		return instance;
	}

	/**
	 * Registers for connectivity broadcasts and for credential, login and settings callbacks, then
	 * evaluates once. connectionState starts Offline, so this first pass fires a state event only
	 * if the result differs.
	 */
	public RemoteConnectionState() {

		this.hasOngoingActivity = false;
		this.listenerDispatcher = new ListenerDispatcher();
		this.signedInElsewhere = false;
		this.clientManagementError = null;
		this.earlierConnectionIssue = false;
		this.ignoreCredentials = false;

		this.executor = Executors.newSingleThreadExecutor();

		connectivityManager = (ConnectivityManager) BaseApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		BaseApplication.appContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		CredentialsManager.instance.listeners.listeners.add(this);
		LoginFunctions.stateListener.listeners.add(this);
		SettingsStore.getInstance().listeners.listeners.add(this);

		reevaluateConnectionState(false);
	}

	public class StateChangedEvent {
		public StateChangedEvent(ConnectionState oldState, ConnectionState newState) {
			this.oldState = oldState;
			this.newState = newState;
		}

		public ConnectionState oldState;
		public ConnectionState newState;
	}

	public class DescriptionChangedEvent {
		public DescriptionChangedEvent(ConnectionDescription connectionDescription) {

		}
	}


	/**
	 * getConnectionDescription always fills description; banner stays null for states that have no
	 * banner.
	 */
	public class ConnectionDescription {
		public String description;
		public String banner;
	}

	/**
	 * Passes forceEvent true so the result is pushed on even if the state is unchanged. If the
	 * state really is unchanged, setConnectionState does nothing and only the network log is
	 * written.
	 */
	public void setIgnoreCredentials(boolean ignore) {
		this.ignoreCredentials = ignore;
		reevaluateConnectionState(true);
	}


	public enum OfflineReason {
		EarlierConnectionError,
		DeviceNetworkState,
		MissingOrInvalidCreds,
		MissingServiceConfig,
		AuthConflict,
		ClientManagement
	}

	public void clearOngoingActivity() {

		this.hasOngoingActivity = false;
		reevaluateConnectionState(false);
	}

	public void setHasOngoingActivity(boolean hasActivity) {
		this.hasOngoingActivity = hasActivity;
		reevaluateConnectionState(false);
	}

	/**
	 * Synchronized so callbacks from different threads cannot interleave their updates to
	 * offlineReason and connectionState. The checks run in order, and the first that matches sets
	 * Offline and its reason: missing service config, device network, sign-in elsewhere,
	 * client-management error, earlier error. Only if none matches is the credential status
	 * consulted. An Online result is then refined to Disrupted or Active.
	 */
	public final synchronized void reevaluateConnectionState(boolean forceEvent) {

		FileLogger.log("RemoteConnectionState", LogSeverity.Trace, "Reevaluating connection state", null);

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		ConnectionState networkState = ConnectionState.Online;
		ConnectionState newState;

		// offlineReason is reset to null here and set again only by an Offline branch, so a state
		// that is not Offline always ends with no reason.
		OfflineReason lastOfflineReason = this.offlineReason;
		this.offlineReason = null;

		// No active network, or one reported as unavailable, counts as device offline. Either way
		// newState ends as Offline, so logNetworkState never reads details from a null info.
		if (networkInfo == null) {
			FileLogger.log("RemoteConnectionState", LogSeverity.Trace, "Network info is null, so reporting it as offline", null);
			networkState = ConnectionState.Offline;
		} else if (!networkInfo.isAvailable()) {
			FileLogger.log("RemoteConnectionState", LogSeverity.Trace, "Network info reports not available, so reporting it as offline", null);
			networkState = ConnectionState.Offline;
		}

		if (!DiscoveryServices.hasActiveService()) {
			newState = ConnectionState.Offline;
			FileLogger.log("RemoteConnectionState", LogSeverity.Trace, "Setting ConnectionStatus to offline based on lack of service config", null);
			this.offlineReason = OfflineReason.MissingServiceConfig;
		}

		else if (networkState == ConnectionState.Offline) {
			newState = ConnectionState.Offline;
			FileLogger.log("RemoteConnectionState", LogSeverity.Trace, "Setting ConnectionStatus to offline based on device network state", null);
			this.offlineReason = OfflineReason.DeviceNetworkState;
		}

		else if (signedInElsewhere) {
			newState = ConnectionState.Offline;
			FileLogger.log("RemoteConnectionState", LogSeverity.Trace, "Setting ConnectionStatus to offline based on sign-in elsewhere", null);
			this.offlineReason = OfflineReason.AuthConflict;
		}

		else if (this.clientManagementError != null) {
			newState = ConnectionState.Offline;
			FileLogger.log("RemoteConnectionState", LogSeverity.Trace, "Setting ConnectionStatus to offline based on client management failure", null);
			this.offlineReason = OfflineReason.ClientManagement;
		}

		else if (this.lastError != null) {
			newState = ConnectionState.Offline;
			FileLogger.log("RemoteConnectionState", LogSeverity.Trace, "Setting ConnectionStatus to offline based on earlier connection error", null);
			this.offlineReason = OfflineReason.EarlierConnectionError;
		}

		else {
			ValidationStatus underlyingStatus = CredentialsManager.instance.state;
			if (!this.ignoreCredentials) {
				// cases follow the declaration order of ValidationStatus
				switch (underlyingStatus.ordinal()) {
					// Ordinal 1 is the only status that yields Online; 0, 2 and 3 are treated as
					// missing or invalid credentials.
					case 1:
						newState = ConnectionState.Online;
						FileLogger.log("RemoteConnectionState", LogSeverity.Trace, "Setting ConnectionStatus to " + newState + " based on valid creds", null);
						break;
					case 0:
					case 2:
					case 3:
						newState = ConnectionState.Offline;
						this.offlineReason = OfflineReason.MissingOrInvalidCreds;
						FileLogger.log("RemoteConnectionState", LogSeverity.Trace, "Setting ConnectionStatus to " + newState + " based on missing or invalid creds", null);
						break;
					case 4:
						// For ordinal 4 the result depends on login activity. For example, with
						// one login attempt pending the state is Connecting; with zero it is
						// Offline with MissingOrInvalidCreds.
						if (LoginFunctions.loginAttemptsInProgress > 0) {
							newState = ConnectionState.Connecting;
							FileLogger.log("RemoteConnectionState", LogSeverity.Trace, "Setting ConnectionStatus to " + newState + " based on local creds & log-in in progress", null);
						} else {
							newState = ConnectionState.Offline;
							this.offlineReason = OfflineReason.MissingOrInvalidCreds;
							FileLogger.log("RemoteConnectionState", LogSeverity.Trace, "Setting ConnectionStatus to " + newState + " based on local creds & no log-in in progress", null);
						}
						break;
					// Any other ordinal is handled like missing credentials.
					default:
						newState = ConnectionState.Offline;
						this.offlineReason = OfflineReason.MissingOrInvalidCreds;
						FileLogger.log("RemoteConnectionState", LogSeverity.Trace, "Setting ConnectionStatus to " + newState + " based on null cred state", null);
				}
			} else {
				newState = ConnectionState.Online;
				FileLogger.log("RemoteConnectionState", LogSeverity.Trace, "Setting ConnectionStatus to " + newState + " based on ignored credentials", null);
			}
		}

		// Only an Online result is refined. An earlier issue gives Disrupted even when activity is
		// ongoing; Active applies only when there is no earlier issue.
		if (newState == ConnectionState.Online && this.earlierConnectionIssue) {
			newState = ConnectionState.Disrupted;
			FileLogger.log("RemoteConnectionState", LogSeverity.Trace, "Overriding ConnectionStatus to disrupted based on earlier connection issue", null);
		}
		else if (newState == ConnectionState.Online && this.hasOngoingActivity) {
			newState = ConnectionState.Active;
			FileLogger.log("RemoteConnectionState", LogSeverity.Trace, "Overriding ConnectionStatus to " + newState + " based on ongoing activity", null);
		}

		// Must run before the description check below, because getConnectionDescription reads the
		// connectionState that setConnectionState just stored.
		if (newState != this.connectionState || forceEvent) {
			setConnectionState(newState);
			logNetworkState(networkInfo, newState);
		}
		else {
			FileLogger.log("RemoteConnectionState", LogSeverity.Trace, "Connection state unchanged as " + newState, null);
		}

		// Fires when the reason itself changes. For example, moving from
		// Offline/DeviceNetworkState to Online changes the reason to null and sends a description
		// event; going from Online to Active keeps null and sends none.
		if (lastOfflineReason != this.offlineReason) {
			ConnectionDescription description = getConnectionDescription();
			FileLogger.log("RemoteConnectionState", LogSeverity.Trace, String.format("++onConnectionDescriptionChanged(%1$s)",description), null);
			if (this.listenerDispatcher.hasListeners()) {
				DescriptionChangedEvent descriptionEvent = new DescriptionChangedEvent(description);
				this.listenerDispatcher.dispatch(descriptionEvent);
			}
		}
	}

	/**
	 * Maps the current state, and for Offline also the reason, to a description resource id and a
	 * banner resource id. A banner of -1 means none. Text set directly (a server message or an
	 * auth failure) takes precedence over the resource id.
	 */
	public ConnectionDescription getConnectionDescription() {
		ConnectionDescription description = new ConnectionDescription();
		int descriptionId = StringIds.connection_state_description_unknown;
		int banner = -1;

		switch (this.connectionState) {
			case Active:
				descriptionId = StringIds.connection_state_description_active;
				break;
			case Online:
				descriptionId = StringIds.connection_state_description_online;
				break;
			case Offline: {
				if (offlineReason != null) {
					switch (offlineReason) {
						case AuthConflict:
							descriptionId = StringIds.connection_state_description_auth_conflict;
							banner = StringIds.connection_state_banner_auth_conflict;
							break;
						case ClientManagement:
							banner = StringIds.connection_state_banner_client_management;
							// Uses the client-management error's own message when it has one;
							// otherwise falls back to the generic resource text.
							if (AppFiles.isNullOrEmpty(this.clientManagementError.message)) {
								descriptionId = StringIds.connection_state_description_client_management;
							} else {
								description.description = this.clientManagementError.message;
							}
							break;
						case DeviceNetworkState:
							descriptionId = StringIds.connection_state_description_no_network;
							banner = StringIds.connection_state_banner_no_network;
							break;
						case EarlierConnectionError:
							descriptionId = StringIds.connection_state_description_offline_after_error;
							banner = StringIds.connection_state_banner_offline_after_error;
							break;
						case MissingOrInvalidCreds: {
							// With no recorded credential error the generic missing-credentials
							// text is shown; otherwise the text is built from the error's failure
							// reason.
							AuthenticationOperationException lastException = CredentialsManager.instance.lastError;
							if (lastException == null) {
								descriptionId = StringIds.connection_state_description_missing_creds;
								banner = StringIds.connection_state_banner_missing_creds;
							} else {
								String label = BaseApplication.appContext.getResources().getString(StringIds.auth_failure_prefix);
								String reasonString;
								// The exception's simple class name is appended only when the
								// reason is Unknown and a type is known. For example, Unknown with
								// a SocketTimeoutException type gives "<prefix> <describe()>
								// (SocketTimeoutException)".
								if (lastException.failureReason != AuthenticationOperationException.AuthenticationFailureReason.Unknown ||
										lastException.exceptionType == null) {
									reasonString = lastException.failureReason.describe();
								} else {
									reasonString = lastException.failureReason.describe() +
											" (" + lastException.exceptionType.getSimpleName() + ")";
								}
								description.description = label + " " + reasonString;
								descriptionId = StringIds.connection_state_description_missing_creds;
								banner = StringIds.connection_state_banner_missing_creds;
							}
						}
						break;
						case MissingServiceConfig:
							descriptionId = StringIds.connection_state_description_missing_service;
							banner = StringIds.connection_state_banner_missing_service;
							break;
					}
				} else {
					descriptionId = StringIds.connection_state_description_unknown;
				}
			}
			break;
			case Connecting:
				descriptionId = StringIds.connection_state_description_connecting;
				break;
			case Disrupted:
				descriptionId = StringIds.connection_state_description_disrupted;
				banner = StringIds.connection_state_banner_disrupted;
				break;
		}

		// Fills in the resource text only when no case set the description directly; with no
		// matching case this is the unknown-state text.
		if (description.description == null) {
			Resources resources = BaseApplication.appContext.getResources();
			description.description = resources.getString(descriptionId);
		}

		if (description.banner == null && banner != -1) {
			Resources resources = BaseApplication.appContext.getResources();
			description.banner = resources.getString(banner);
		}
		return description;
	}

	public interface ConnectionListener {
		void onConnectionStateChanged2(StateChangedEvent event);

		void onConnectionDescriptionChanged2(DescriptionChangedEvent event);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				FileLogger.log("RemoteConnectionState", LogSeverity.Trace, String.format("RemoteConnectionState onReceive() for CONNECTIVITY_ACTION"), null);
				reevaluateConnectionState(false);
			}
		});
	}

	/**
	 * Every listener must implement ConnectionListener, or the cast fails. Any event that is not a
	 * StateChangedEvent is treated as a DescriptionChangedEvent.
	 */
	public class ListenerDispatcher extends Dispatcher {
		@Override
		public void dispatch(Object listener, Object event) {
			ConnectionListener connectionListener = (ConnectionListener) listener;

			if (event instanceof StateChangedEvent) {
				connectionListener.onConnectionStateChanged2((StateChangedEvent)event);
			} else {
				connectionListener.onConnectionDescriptionChanged2((DescriptionChangedEvent) event);
			}
		}
	}

	/**
	 * Adding the same listener twice is ignored, so each listener receives an event at most once
	 * per dispatch.
	 */
	public void addListener(ConnectionListener listener) {
		if (!this.listenerDispatcher.listeners.contains(listener)) {
			this.listenerDispatcher.listeners.add(listener);
		}
	}

	public ConnectionState getConnectionState() {
		return this.connectionState;
	}

	@Override
	public void onValidation(ValidationStatus validationStatus) {
		reevaluateConnectionState(false);
	}

	@Override
	public void onSuccess() {
		reevaluateConnectionState(false);
	}

	@Override
	public void onFailure() {
		reevaluateConnectionState(false);
	}

	@Override
	public void onSettingChanged(SettingChangedEvent event) {
		String key = event.key;
		// Only a change of these two keys clears the sign-in-elsewhere flag and reevaluates; all
		// other keys are ignored.
		if (key.equals("LastUserName") ||
				key.equals("LastDiscoveryService")) {
			this.signedInElsewhere = false;
			reevaluateConnectionState(false);
		}
	}

	/**
	 * A call with the current state does nothing; otherwise it stores the state, clears lastError
	 * when leaving Offline, and dispatches a StateChangedEvent with the old and new values.
	 */
	public final void setConnectionState(ConnectionState newState) {
		if (this.connectionState != newState) {
			FileLogger.log("RemoteConnectionState", LogSeverity.Trace, String.format("Setting connection state to %1$s", newState), null);

			ConnectionState lastState = this.connectionState;
			this.connectionState = newState;
			if (this.connectionState != ConnectionState.Offline) {
				this.lastError = null;
			}

			ConnectionState currentState = this.connectionState;
			FileLogger.log("RemoteConnectionState", LogSeverity.Trace, String.format("++onConnectionStateChanged(%1$s, %2$s)", lastState, currentState), null);
			if (this.listenerDispatcher.hasListeners()) {
				StateChangedEvent event = new StateChangedEvent(
						lastState, currentState);
				this.listenerDispatcher.dispatch(event);
			}
		}
	}

	public final void logNetworkState(NetworkInfo networkInfo, ConnectionState newState) {
		try {
			FileLogger.log("RemoteConnectionState", LogSeverity.Trace, String.format("*** NETWORK STATE CHANGED TO %1$s ***", newState), null);
			// Network details are logged only for states other than Offline; every path that sees
			// null network info ends in Offline.
			if (newState != ConnectionState.Offline) {
				FileLogger.log("RemoteConnectionState", LogSeverity.Trace, String.format("    STATE = %1$s ***", networkInfo.getDetailedState()), null);
				FileLogger.log("RemoteConnectionState", LogSeverity.Trace, String.format("    TYPE = %1$s ***", networkInfo.getTypeName()), null);
				FileLogger.log("RemoteConnectionState", LogSeverity.Trace, String.format("    SUBTYPE = %1$s ***", networkInfo.getSubtypeName()), null);
				FileLogger.log("RemoteConnectionState", LogSeverity.Trace, String.format("    REASON = %1$s ***", networkInfo.getReason()), null);
				FileLogger.log("RemoteConnectionState", LogSeverity.Trace, String.format("    INFO = %1$s ***", networkInfo.getExtraInfo()), null);
			}
		}
		catch (Throwable ignored) { } // This is a diagnostics function. If it causes an exception then don't allow that to halt functional use of the app.
	}

}
