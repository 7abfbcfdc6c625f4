/*
 * Fetches every device setting from the server's device settings service once a network is
 * available. fetch first blocks in a backoff loop until the active network reports itself
 * available. It then reads the stored account credentials, looks up the service URL by name and
 * asks the service for all settings. The settings land in services and failures in lastError, and
 * the boolean result tells SettingsStore.applyServerSettings which of the two to read.
 */
package app.discovery;

import android.net.NetworkInfo;

import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.devicesettings.DeviceSetting;
import app.devicesettings.DeviceSettingsService;
import app.logging.FileLogger;
import app.resources2.RemoteConnectionState;
import app.resources2.ServiceDiscovery;
import app.services.logging.LogSeverity;
import app.signature.RetryState;
import app.signature.RetryToken;

import com.renvaro.business.RequestedServiceNotAvailableException;

import java.net.URL;
import java.util.List;
import org.joda.time.DateTime;

public class DeviceSettingsFetcher {
    public boolean fetch(RetryToken retry) {
        // The token must be a RetryState, or the cast fails. The attempt count restarts at zero so
        // each fetch begins its backoff from the first step.
        RetryState state = (RetryState) retry;
        state.backoff.attempt = 0;
        // Wait for an available network, backing off between checks
        while (true) {
            boolean available = false;
            NetworkInfo networkinfo = RemoteConnectionState.getInstance().connectivityManager.getActiveNetworkInfo();
            if (networkinfo != null) {
                available = networkinfo.isAvailable();
            }
            if (available) {
                break;
            }
            RemoteConnectionState.getInstance().clearOngoingActivity();
            // retrying is true only while the thread waits for the next retry, so code reading the
            // field can tell that a wait is in progress.
            if (!retrying) {
                retrying = true;
            }
            new DateTime().withMillis(state.backoff.nextRetryTime());
            state.waitForRetry();
            if (retrying) {
                retrying = false;
            }
        }
        boolean success = false;
        try {
            // With no stored credentials nothing is requested, and the call returns false without
            // touching services or lastError.
            AccountCredentials cred = CredentialsManager.instance.credentials;
            if (cred != null) {
                // A looked-up string that URL rejects throws MalformedURLException, which the
                // generic catch below records in lastError.
                URL url = new URL(ServiceDiscovery.Instance.lookupService("Device Settings"));
                boolean keepAlive = SettingsStore.FeatureFlags.isKeepAliveHttps();
                services = new DeviceSettingsService(
                        url,
                        keepAlive,
                        cred.account.name,
                        cred.getAuthToken()
                ).getAllDeviceSettings();
                success = true;
            }
        } catch (RequestedServiceNotAvailableException e) {
            // A missing service is logged and kept in lastError.
            lastError = e;
            FileLogger.log(
                    (String) null,
                    LogSeverity.Error,
                    "No device settings management service on this environment",
                    (String[]) null
            );
        } catch (Exception e) {
            // Any other failure, including one from the service call, is kept without being
            // logged.
            lastError = e;
        }

        // A success clears any error left from an earlier call on this instance.
        if (success) {
            lastError = null;
        } else {
            lastError = lastError;
        }
        return success;
    }
    /**
     * Set only by a successful fetch; it stays null until then.
     */
    public List<DeviceSetting> services;
    public boolean retrying;
    public Exception lastError;
}
