/*
 * HttpsTransportSE built from a URL: port 443 when the URL has none, path from getFile including
 * any query, one-minute timeout.
 */
package app.services.trust;

import org.ksoap2.transport.HttpsTransportSE;

import java.net.URL;
import java.util.concurrent.TimeUnit;

public class DefaultHttpTransport extends HttpsTransportSE {
    public static final int DEFAULT_TIMEOUT = (int)TimeUnit.MINUTES.toMillis(1);

    public DefaultHttpTransport(URL url) {
        super(url.getHost(), url.getPort() < 0 ? 443 : url.getPort(), url.getFile(), DEFAULT_TIMEOUT);
    }
}
