/*
 * Describes one discovery service endpoint: a display name, server host, port, path on the server
 * and an optional environment. An instance is built from one tab-separated configuration line,
 * from five separate values, or from defaults. toConfigLine writes the same tab-separated form
 * back, so a parsed line that is written again keeps its fields. getUrl joins host, port and path
 * into an https URL, and clone reports each copied field through the PropertyChangeSupport.
 */
package app.discovery;

import app.dialog.BaseApplication;
import app.resources2.StringIds;

import app.util.AppFiles;

import com.renvaro.business.InvalidServiceConfigurationFileException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.net.MalformedURLException;
import java.net.URL;

public class DiscoveryService {
    public String environment = "";
    public PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    public String name = "";
    public String portNumber = "";
    public String serverName = "";
    public String serviceLocation = "";

    /**
     * Empty fields except the path, which is read from the app's string resources, so
     * BaseApplication.appContext must be set first.
     */
    public DiscoveryService() {
        this.serviceLocation = BaseApplication.appContext.getString(StringIds.business_defaultDiscoveryLocation);
    }

    public DiscoveryService(String str) throws InvalidServiceConfigurationFileException {
        if (AppFiles.isNullOrEmpty(str)) {
            throw new InvalidServiceConfigurationFileException();
        }
        // A limit of -1 keeps trailing empty fields, so "a\tb\tc\td\t" counts as five fields with
        // an empty environment rather than four.
        String[] details = str.split("\t", -1);
        // Only four or five fields are accepted: name, server, port, path and an optional
        // environment. A four-field line gets an empty environment.
        if (details.length != 5 && details.length != 4) {
            throw new InvalidServiceConfigurationFileException();
        }
        this.name = details[0];
        this.serverName = details[1];
        this.portNumber = details[2];
        this.serviceLocation = details[3];
        if (details.length == 5) {
            this.environment = details[4];
        } else {
            this.environment = "";
        }
        if (this.serverName == null || this.serviceLocation == null) {
            throw new InvalidServiceConfigurationFileException();
        }
    }

    public DiscoveryService(String name, String serverName, String portNumber, String serviceLocation, String environment) {
        this.name = name;
        this.serverName = serverName;
        this.portNumber = portNumber;
        this.serviceLocation = serviceLocation;
        this.environment = environment;
    }

    /**
     * Joins the five fields with tabs (argument 6) in constructor order, the form the string
     * constructor parses, e.g. "name\thost\t443\tpath\tenv". A null field is written as the text
     * "null".
     */
    public String toConfigLine() {
        return String.format("%1$s%6$s%2$s%6$s%3$s%6$s%4$s%6$s%5$s", this.name, this.serverName, this.portNumber, this.serviceLocation, this.environment, "\t");
    }

    public boolean hasEnvironment() {
        return !AppFiles.isNullOrEmpty(this.environment);
    }

    public URL getUrl() {
        String str;
        try {
            if (AppFiles.isNullOrEmpty(this.portNumber)) {
                str = AppFiles.concat(new CharSequence[]{"https://", this.serverName, "/", this.serviceLocation});
            } else {
                str = AppFiles.concat(new CharSequence[]{"https://", this.serverName, ":", this.portNumber, "/", this.serviceLocation});
            }
            return new URL(str);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Copies each field into a fresh default instance. For each field whose reference differs from
     * the default, it fires a property change with null old and new values on the copy's own new
     * support. The test compares references, not contents.
     */
    @Override
    public Object clone() {
        DiscoveryService copy = new DiscoveryService();
        if (copy.name != this.name) {
            copy.name = this.name;
            copy.notifyChange("Name", null, null);
        }
        if (copy.portNumber != this.portNumber) {
            copy.portNumber = this.portNumber;
            copy.notifyChange("PortNumber", null, null);
        }
        if (copy.serverName != this.serverName) {
            copy.serverName = this.serverName;
            copy.notifyChange("ServerName", null, null);
        }
        if (copy.serviceLocation != this.serviceLocation) {
            copy.serviceLocation = this.serviceLocation;
            copy.notifyChange("ServiceLocation", null, null);
        }
        if (copy.environment != this.environment) {
            copy.environment = this.environment;
            copy.notifyChange("Environment", null, null);
        }
        return copy;
    }

    @Override
    public String toString() {
        if (!AppFiles.isNullOrEmpty(this.environment)) {
            return String.format(
                    "%s [%s]",
                    new Object[]{this.name, this.environment}
            );
        }
        return String.format(
                "%s %s",
                new Object[]{this.name, BaseApplication.appContext.getString(StringIds.common_unvalidatedServiceLocation)}
        );
    }

    /**
     * PropertyChangeSupport skips the event only when old and new values are equal and non-null,
     * so the null pairs passed by clone always fire.
     */
    public void notifyChange(String propertyName, Object oldValue, Object newValue) {
        this.changeSupport.firePropertyChange(new PropertyChangeEvent(this, propertyName, oldValue, newValue));
    }
}
