/*
 * Keep-alive counterpart built the same way: host from the URL, port defaulting to 443, getFile as
 * path, 60,000 ms timeout.
 */
package app.services.trust;

import org.ksoap2.transport.KeepAliveHttpsTransportSE;

import java.net.URL;
import java.util.concurrent.TimeUnit;

public class DefaultHttpsTransport extends KeepAliveHttpsTransportSE {
    public static final int DEFAULT_TIMEOUT = (int) TimeUnit.MINUTES.toMillis(1);

    public DefaultHttpsTransport(URL url) {
        super(url.getHost(), url.getPort() < 0 ? 443 : url.getPort(), url.getFile(), DEFAULT_TIMEOUT);
    }
}
