/*
 * Holds the process-wide list of discovery services, loaded lazily from the
 * "DiscoveryServiceConfiguration" setting, in which each non-blank line is one service in
 * tab-separated form. getServices loads on first use and loadServices rebuilds the list.
 * addService replaces the whole configuration with a single service parsed from an https URL,
 * writes it back to settings and dispatches a DiscoveryChangedEvent. The active service is the
 * first one with an environment, and its configuration line is stored under
 * "LastDiscoveryService".
 */
package app.discovery;

import app.logging.FileLogger;
import app.services.logging.LogSeverity;
import app.signature.DiscoveryChangedEvent;
import app.signature.Dispatcher;

import app.util.AppFiles;

import com.renvaro.business.InvalidServiceConfigurationFileException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DiscoveryServices {
    /**
     * Null until the first load. loadServices assigns a new list, so references taken earlier keep
     * the old contents.
     */
    public static List<DiscoveryService> services;
    public static DiscoveryNotifier notifier = new DiscoveryNotifier();
    /**
     * When set, addService saves the last service and clears the flag.
     */
    public static boolean needsSave = false;

    public interface DiscoveryListener {
        void onEvent(EventObject eventObject);
    }

    /**
     * Its constructor is private, so the notifier field is the instance in use. Each listener must
     * be a DiscoveryListener and each event an EventObject, or dispatch fails the cast.
     */
    public static class DiscoveryNotifier extends Dispatcher {
        private DiscoveryNotifier() {
        }

        @Override
        public void dispatch(Object listener, Object event) {
            ((DiscoveryListener) listener).onEvent((EventObject) event);
        }
    }

    /**
     * A configuration error is swallowed and the list created at the start of loadServices is
     * returned, holding any lines read before the bad one. Being non-null, it is not reloaded on
     * later calls.
     */
    public static List<DiscoveryService> getServices() {
        try {
            if (services == null) {
                loadServices();
            }
        } catch (InvalidServiceConfigurationFileException e) {
        }
        return services;
    }

    /**
     * Appends to services, so loadServices must create the list first. The finally block saves the
     * active service even when a line fails, so a partial load still updates LastDiscoveryService.
     */
    public static void loadConfiguration(String strBuff) throws InvalidServiceConfigurationFileException, IOException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new StringReader(strBuff));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                String line2 = line.trim();
                if (!AppFiles.isNullOrEmpty(line2)) {
                    services.add(new DiscoveryService(line2));
                }
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
            saveLastService();
        }
    }

    /**
     * An invalid line is logged with the whole configuration text and rethrown, while a read error
     * is only logged. An empty setting leaves an empty list.
     */
    public static void loadServices() throws InvalidServiceConfigurationFileException {
        services = new ArrayList<>();
        String strBuff = SettingsStore.getInstance().getString("DiscoveryServiceConfiguration");
        if (!AppFiles.isNullOrEmpty(strBuff)) {
            try {
                loadConfiguration(strBuff);
            } catch (InvalidServiceConfigurationFileException e1) {
                FileLogger.log(
                        null,
                        LogSeverity.Error,
                        String.format("Invalid service configuration: %1$s", strBuff),
                        null
                );
                throw e1;
            } catch (IOException e2) {
                FileLogger.log(
                        null,
                        LogSeverity.Error,
                        "Unable to read the service configuration: " + e2.getMessage(),
                        null
                );
            }
        }
    }

    /**
     * With no active service the key gets null, which setString turns into removing the key.
     */
    public static void saveLastService() {
        DiscoveryService service = getActiveService();
        SettingsStore.getInstance().setString(
                "LastDiscoveryService",
                service == null ? null : service.toConfigLine()
        );
    }

    /**
     * The list must already be loaded: a null list fails in the loop.
     */
    public static DiscoveryService getActiveService() {
        for (DiscoveryService serv : services) {
            if (serv.hasEnvironment()) {
                return serv;
            }
        }
        return null;
    }

    /**
     * Same test as getActiveService, but it loads the list first, so it works before any load.
     */
    public static boolean hasActiveService() {
        List<DiscoveryService> disc = getServices();
        if (disc == null) {
            return false;
        }
        for (DiscoveryService serv : disc) {
            if (serv.hasEnvironment()) {
                return true;
            }
        }
        return false;
    }

    public static void addService(
            String name,
            String dicoveryServerUrl
    ) throws InvalidServiceConfigurationFileException {
        // Reload, then clear, so the new service becomes the only entry. A bad stored
        // configuration makes the reload throw, which ends the add.
        loadServices();
        services.clear();
        Pattern regex = Pattern.compile("https://(.*?):([0-9]*)/((.*?)/.*)");
        Matcher matcher = regex.matcher(dicoveryServerUrl);
        if (matcher.find()) {
            String servername = matcher.group(1);
            String portnumber = matcher.group(2);
            String serviceLocation = matcher.group(3);
            String environment = matcher.group(4);
            DiscoveryService service = new DiscoveryService(name, servername, portnumber, serviceLocation, environment);
            services.add(service);
            StringBuilder depot = new StringBuilder(services.size());
            for (DiscoveryService serv : services) {
                // One line per service, each ending in a newline, the form loadConfiguration reads
                // back.
                depot.append(String.format("%s\n", serv.toConfigLine()));
            }
            SettingsStore.getInstance().setString("DiscoveryServiceConfiguration", depot.toString());
            if (needsSave) {
                saveLastService();
                needsSave = false;
            }
            DiscoveryChangedEvent e = new DiscoveryChangedEvent();
            notifier.dispatch(e);
            return;
        }
        // On no match, services stays empty from the clear above and the stored configuration is
        // unchanged.
        throw new InvalidServiceConfigurationFileException("Couldn't match string " + dicoveryServerUrl);
    }
}
