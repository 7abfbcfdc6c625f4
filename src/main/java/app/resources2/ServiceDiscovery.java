/*
 * Resolves a named service to an address by asking discovery services. It remembers the service
 * that last answered and tries that one first. If that yields nothing, it tries the other services
 * that have an environment, in the order getServices returns them. A fault reported by a service
 * aborts the lookup. Any other failure just moves on to the next source, and when no source
 * answers, ServiceUnavailableException is thrown with the last error as its cause. A change
 * notification from DiscoveryServices drops the remembered service and the cache.
 */
package app.resources2;

import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.ServiceFaultException;

import app.dialog.BaseApplication;
import app.discovery.DiscoveryService;
import app.discovery.DiscoveryServices;
import app.discovery.SettingsStore;
import app.discovery2.ServiceDiscoveryClient;
import app.logging.FileLogger;
import app.services.logging.LogSeverity;
import app.util.AppFiles;
import com.crashlytics.android.Crashlytics;

import java.net.URL;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public enum ServiceDiscovery implements DiscoveryServices.DiscoveryListener {
	Instance;

	public DiscoveryService discoveryService;
	public Throwable lastError;
	public Map<String, String> serviceCache;
	public String lastServiceUrl;

	ServiceDiscovery() {
		Executors.newCachedThreadPool();
		this.serviceCache = new HashMap<>();
	}

	/**
	 * Synchronized so concurrent lookups do not race on discoveryService and lastError. A
	 * RequestedServiceNotAvailableException from queryService is not caught here and ends the
	 * whole lookup.
	 */
	public synchronized String lookupService(String serviceName) throws RequestedServiceNotAvailableException, ServiceUnavailableException {
		if (this.discoveryService != null) {
			String serviceCandidate = queryService(this.discoveryService, serviceName);
			if (!AppFiles.isNullOrEmpty(serviceCandidate))
				return serviceCandidate;
		}

		ArrayList<DiscoveryService> sources = new ArrayList<>();
		for (DiscoveryService source : DiscoveryServices.getServices()) {
			if (source.hasEnvironment())
				sources.add(source);
		}
		
		for (DiscoveryService source : sources) {
			// The remembered service was already asked above, so it is skipped here.
			if (source != this.discoveryService) {
				String serviceCandidate = queryService(source, serviceName);
				if (!AppFiles.isNullOrEmpty(serviceCandidate)) {
					// Subscribes to discovery changes once a source is chosen, so that onEvent can
					// reset the choice.
					DiscoveryServices.notifier.listeners.add(this);
					this.discoveryService = source;
					return serviceCandidate;
				}
			}
		}
		// No source answered, so the remembered service is cleared and the next lookup starts from
		// scratch.
		this.discoveryService = null;
		throw new ServiceUnavailableException(BaseApplication.appContext.getString(StringIds.business_serverUnavailable), this.lastError);
	}

	/**
	 * Returns an empty string to mean "try the next source". A ServiceFaultException is rethrown
	 * as RequestedServiceNotAvailableException, and every other Throwable is logged and kept in
	 * lastError. A successful query resets lastError to null.
	 */
	public final String queryService(DiscoveryService source, String serviceName) throws RequestedServiceNotAvailableException {
		try {
			URL discoveryUrl = source.getUrl();
			if (discoveryUrl == null) {
				// Since we cannot find a valid discovery URL we assume we cannot connect to the discovery
				// service, and so cannot resolve the requested service either.
				// We must ignore this source and ask the other sources for a successful lookup.
				return "";
			}

			Boolean explicitEnabled = SettingsStore.FeatureFlags.getCrashReportsEnabled();
			// The Boolean may be null; only an explicit true records the URL in the crash
			// reporter.
			if (explicitEnabled != null && explicitEnabled) {
				Crashlytics.setString("DISCOVERY_URL", discoveryUrl.toString());
			}
			boolean useKeepAliveHttps = SettingsStore.FeatureFlags.isKeepAliveHttps();
			ServiceDiscoveryClient client = new ServiceDiscoveryClient(discoveryUrl, useKeepAliveHttps);
			String serviceCandidate = client.getServiceAddress(serviceName);

			this.lastError = null;
			return serviceCandidate;
		}
		catch (ServiceFaultException sFE) {
			FileLogger.log(null, LogSeverity.Warning, sFE, null, null);
			this.lastError = sFE;
			// Falls back to the exception's toString when it has no message, so the formatted text
			// always names the failure.
			String message = String.format(BaseApplication.appContext.getString(StringIds.business_failedToLocateService),
					serviceName,
					AppFiles.isNullOrEmpty(sFE.getMessage()) ? sFE.toString() : sFE.getMessage());
			throw new RequestedServiceNotAvailableException(message, sFE);
		}
		catch (Throwable e) {
			String message = String.format(BaseApplication.appContext.getString(StringIds.business_serviceAddressUnavailable),
					serviceName,
					AppFiles.isNullOrEmpty(e.getMessage()) ? e.toString() : e.getMessage());
			FileLogger.log(null, LogSeverity.Warning, message, null);
			this.lastError = e;
			return "";
		}
	}

	@Override
	public void onEvent(EventObject event) {
		// drop the chosen discovery service and the cache, and stop listening
		this.discoveryService = null;
		clearCache();
		DiscoveryServices.notifier.listeners.remove(this);
	}

	public final synchronized void clearCache() {
		this.serviceCache.clear();
	}
}
